package com.soldanor.protocol;

/**
 * The device part of an MPN request: its token, the new token that replaces it, and the tag that
 * names the device, each null when the request has none.
 */
public class RegistrationParams {

    private final String deviceToken;
    private final String newDeviceToken;
    private final String tag;

    public RegistrationParams(String deviceToken, String newDeviceToken, String tag) {
        this.deviceToken = deviceToken;
        this.newDeviceToken = newDeviceToken;
        this.tag = tag;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getNewDeviceToken() {
        return newDeviceToken;
    }

    public String getTag() {
        return tag;
    }
}
