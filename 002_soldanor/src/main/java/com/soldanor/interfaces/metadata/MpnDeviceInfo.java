/*
 * Holds the three values given at construction, in final fields, and the getters return them
 * unchanged.
 */
package com.soldanor.interfaces.metadata;

/**
 * A device of mobile push notifications: its platform, application and device token.
 */
public class MpnDeviceInfo {

    private final MpnPlatformType type;
    private final String applicationId;
    private final String deviceToken;

    /**
     * Nothing is checked, so null values are stored as given.
     */
    public MpnDeviceInfo(MpnPlatformType type, String applicationId, String deviceToken) {
        this.type = type;
        this.applicationId = applicationId;
        this.deviceToken = deviceToken;
    }

    public MpnPlatformType getType() {
        return type;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
