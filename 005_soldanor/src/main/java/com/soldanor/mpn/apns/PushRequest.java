package com.soldanor.mpn.apns;

/**
 * The sending of one notification to a device, told back through its callback.
 */
public class PushRequest {

    /**
     * Told whether the platform accepted the notification.
     */
    public interface Callback {

        void onSuccess(PushRequest request);

        /**
         * @param cause the failure, or null when the platform refused the notification
         */
        void onFailure(PushRequest request, Throwable cause);
    }

    public final String requestId;
    public final String appId;
    public final String deviceId;
    public final String deviceToken;
    public final String subscriptionId;
    public final Callback callback;
    /** The badge count to show, 0 for none; null to take the one of the notification format. */
    public Integer count;
    /** The payload sent, once built. */
    public String payload;
    /** The part of the payload's length that is not counted as the device's traffic. */
    public int baseLength;

    public PushRequest(String requestId, String appId, String deviceId, String deviceToken, String subscriptionId,
            Callback callback) {
        this.requestId = requestId;
        this.appId = appId;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        this.subscriptionId = subscriptionId;
        this.callback = callback;
    }
}
