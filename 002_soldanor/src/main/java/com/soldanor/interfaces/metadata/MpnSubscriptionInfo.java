package com.soldanor.interfaces.metadata;

/**
 * A subscription of mobile push notifications: the device, the trigger expression and the format
 * of the notification.
 */
public class MpnSubscriptionInfo {

    private final MpnDeviceInfo device;
    private final String trigger;
    private final String notificationFormat;

    public MpnSubscriptionInfo(MpnDeviceInfo device, String trigger, String notificationFormat) {
        this.device = device;
        this.trigger = trigger;
        this.notificationFormat = notificationFormat;
    }

    public MpnDeviceInfo getDevice() {
        return device;
    }

    public String getTrigger() {
        return trigger;
    }

    public String getNotificationFormat() {
        return notificationFormat;
    }
}
