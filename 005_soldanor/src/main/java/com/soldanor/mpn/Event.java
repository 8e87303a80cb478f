package com.soldanor.mpn;

/**
 * An MPN status event of a device, or of one of its subscriptions.
 */
public class Event extends NotificationEvent {

    /**
     * The device to which this event belongs.
     */
    public final String deviceId;

    /**
     * The subscription to which this event belongs, or null for an event of the device.
     */
    public final String subscriptionId;

    public Event(EventType type, String deviceId) {
        this(type, deviceId, null);
    }

    public Event(EventType type, String deviceId, String subscriptionId) {
        super(type);
        this.deviceId = deviceId;
        this.subscriptionId = subscriptionId;
    }
}
