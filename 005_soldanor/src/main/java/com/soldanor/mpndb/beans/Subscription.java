package com.soldanor.mpndb.beans;

import com.soldanor.mpndb.enums.SubscriptionStatus;

/**
 * Describes a stored subscription; its items are {@link SubscriptionItem}s that refer to it.
 */
public class Subscription {

    private String subscriptionId; // unique identifier of the subscription
    private Device device; // device that receives the notifications
    private SubscriptionStatus status; // see SubscriptionStatus
    private String group; // item group of the subscription
    private String schema; // field schema of the subscription
    private String trigger; // trigger expression, or null
    private String notificationFormat; // notification format (JSON)

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public SubscriptionStatus getStatus() {
        return status;
    }

    public void setStatus(SubscriptionStatus status) {
        this.status = status;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getNotificationFormat() {
        return notificationFormat;
    }

    public void setNotificationFormat(String notificationFormat) {
        this.notificationFormat = notificationFormat;
    }
}
