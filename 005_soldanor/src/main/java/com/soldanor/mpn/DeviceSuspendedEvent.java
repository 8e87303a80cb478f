package com.soldanor.mpn;

/**
 * This class describes a DEVICE_SUSPENDED event.
 *
 */
public class DeviceSuspendedEvent extends Event {
    /**
     * The associated deviceId is the one to which this event belongs.
     * 
     * @param deviceId
     *            the deviceId
     */
    public DeviceSuspendedEvent(String deviceId) {
        // Carries only the device id; this event adds no fields of its own.
        super(EventType.DEVICE_SUSPENDED, deviceId);
    }
}
