package com.soldanor.mpn;

import com.soldanor.mpndb.enums.PlatformType;

/**
 * 
 * This class describes a DEVICE_REGISTERED event.
 *
 */
public class DeviceRegisteredEvent extends Event {

    /**
     * The notification platform.
     */
    public final PlatformType platform;

    /**
     * The notification token.
     */
    public final String token;

    /**
     * The target application id.
     */
    public final String appId;

    /**
     * The associated deviceId is the one to which this event belongs.
     * 
     * @param deviceId
     *            the deviceId
     * @param platform
     *            the platform of the target app
     * @param token
     *            the notification token of the target app
     * @param appId
     *            the target app identifier
     */
    public DeviceRegisteredEvent(String deviceId, PlatformType platform, String token, String appId) {
        // Platform, token and appId are stored exactly as passed, with no null check, so readers
        // of these fields must allow null.
        super(EventType.DEVICE_REGISTERED, deviceId);
        this.platform = platform;
        this.token = token;
        this.appId = appId;
    }
}
