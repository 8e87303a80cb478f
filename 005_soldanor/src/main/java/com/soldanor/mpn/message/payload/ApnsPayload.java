package com.soldanor.mpn.message.payload;

import java.util.HashMap;
import java.util.Map;

/**
 * The payload of an APNs notification, as the notification format's fields give it: its
 * <code>aps</code> dictionary holds the content (<code>alert</code>), the badge count
 * (<code>badge</code>) and the action (<code>category</code>); other fields go as they are.
 */
public class ApnsPayload {

    private final Map<String, Object> fields;
    private final Map<String, Object> aps;

    @SuppressWarnings("unchecked")
    public ApnsPayload(Map<String, Object> fields) {
        this.fields = new HashMap<>(fields);
        Object aps = this.fields.get("aps");
        this.aps = aps instanceof Map ? new HashMap<>((Map<String, Object>) aps) : new HashMap<>();
        this.fields.put("aps", this.aps);
    }

    public String getAction() {
        Object action = aps.get("category");
        return action == null ? null : action.toString();
    }

    public Object getContent() {
        return aps.get("alert");
    }

    public void setContent(Object content) {
        put("alert", content);
    }

    /**
     * @return the badge count, or null when none
     */
    public Integer getCount() {
        Object count = aps.get("badge");
        return count == null ? null : Integer.valueOf(count.toString());
    }

    public void setCount(Integer count) {
        put("badge", count);
    }

    private void put(String key, Object value) {
        if (value == null) {
            aps.remove(key);
        } else {
            aps.put(key, value);
        }
    }

    public Map<String, Object> toMap() {
        return fields;
    }
}
