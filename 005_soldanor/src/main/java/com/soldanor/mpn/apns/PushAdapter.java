package com.soldanor.mpn.apns;

import com.soldanor.base.NotificationException;
import com.soldanor.init.ConfigKeyException;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.Logger;
import com.soldanor.mpn.PushAdapterListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A platform's sender of push notifications: it builds each notification from its fields, then
 * hands it to the platform.
 */
public abstract class PushAdapter {

    /**
     * When set, notifications are not sent: each request is told of success and handed to it.
     */
    public interface Bypass {
        void handle(PushRequest request);
    }

    protected final PushAdapterListener listener;
    protected volatile Bypass bypass;

    protected PushAdapter(PushAdapterListener listener) {
        this.listener = listener;
    }

    public void initialize() {
        Logger.getLogger("com.soldanor.mpn").info(getProviderName() + " adapter ready, polling every " + getPollInterval() + " ms");
    }

    public abstract String getProviderName();

    public abstract Logger getLogger(PushRequest request);

    public abstract long getPollInterval();

    public abstract long getBufferSize();

    public abstract boolean isConfigured(String appId);

    public abstract String getCertificatePath(String appId);

    protected abstract List<String> getNotificationFields(String appId);

    /**
     * @return the notification, or null when the adapter sends it later by itself
     */
    protected abstract Object createNotification(PushRequest request, Map<String, Object> fields) throws NotificationException;

    protected abstract void sendNotification(PushRequest request, Object notification) throws DeliveryException;

    /**
     * Builds the notification of the request and sends it.
     */
    public void send(PushRequest request, Map<String, Object> fields) throws NotificationException, DeliveryException {
        Object notification = createNotification(request, fields);
        if (notification != null) {
            sendNotification(request, notification);
        }
    }

    /**
     * @return the fields that the notifications of the i-th application of the configuration may
     *         carry: its <code>app.i.notification_fields</code>, comma separated; none when unset
     */
    protected List<String> readNotificationFields(ConfigReader config, int app) {
        List<String> fields = new ArrayList<>();
        try {
            for (String field : config.getString("app." + app + ".notification_fields").split(",")) {
                if (!field.trim().isEmpty()) {
                    fields.add(field.trim());
                }
            }
        } catch (ConfigKeyException e) {
            // none set
        }
        return fields;
    }
}
