/*
 * Builds requests through static factories, one per request kind, each filling only the fields
 * that kind uses and leaving the rest null or false. The private constructor sets just the type
 * and the device id, so a registration has a null device id. Modifications carry two flags that
 * tell whether the format and the trigger were sent. Activations set both flags to true.
 * resolvedModification copies the ids and flags of a modification but swaps in a new format and
 * trigger.
 */
package com.soldanor.request;

import java.util.Map;

/**
 * A parsed MPN request. Values that the request lacks are null.
 */
public class MpnRequest {

    private final RequestType type;
    private String platform;
    private String applicationId;
    private String deviceToken;
    private String newDeviceToken;
    private String deviceId;
    private String subscriptionId;
    private boolean coalescing;
    private boolean formatChanged; // always true for an activation
    private Map<?, ?> notificationFormat;
    private boolean triggerChanged; // always true for an activation
    private String trigger;
    private String status;

    private MpnRequest(RequestType type, String deviceId) {
        this.type = type;
        this.deviceId = deviceId;
    }

    /**
     * The device id stays null for a registration. The device is given by platform, application id
     * and token, and newDeviceToken may be null.
     */
    public static MpnRequest registerDevice(String platform, String applicationId, String deviceToken, String newDeviceToken) {
        MpnRequest request = new MpnRequest(RequestType.RegisterDevice, null);
        request.platform = platform;
        request.applicationId = applicationId;
        request.deviceToken = deviceToken;
        request.newDeviceToken = newDeviceToken;
        return request;
    }

    public static MpnRequest activateSubscription(boolean coalescing, String deviceId, String subscriptionId,
            Map<?, ?> notificationFormat, String trigger) {
        MpnRequest request = new MpnRequest(RequestType.ActivateSubscription, deviceId);
        request.coalescing = coalescing;
        request.subscriptionId = subscriptionId;
        // Both flags are set, so hasNotificationFormat and hasTrigger report true even when the
        // format or the trigger passed in is null.
        request.formatChanged = true;
        request.notificationFormat = notificationFormat;
        request.triggerChanged = true;
        request.trigger = trigger;
        return request;
    }

    /**
     * Here the flags come from the caller. With formatChanged false, the notificationFormat value
     * is still stored, but hasNotificationFormat reports false.
     */
    public static MpnRequest modifySubscription(String deviceId, String subscriptionId, boolean formatChanged,
            Map<?, ?> notificationFormat, boolean triggerChanged, String trigger) {
        MpnRequest request = new MpnRequest(RequestType.ModifySubscription, deviceId);
        request.subscriptionId = subscriptionId;
        request.formatChanged = formatChanged;
        request.notificationFormat = notificationFormat;
        request.triggerChanged = triggerChanged;
        request.trigger = trigger;
        return request;
    }

    /**
     * @return the modification with its format and trigger resolved against the table's fields
     */
    public static MpnRequest resolvedModification(MpnRequest modification, Map<?, ?> notificationFormat, String trigger) {
        // Coalescing is not carried over, so the result reports false from isCoalescing, as every
        // modification does.
        return modifySubscription(modification.deviceId, modification.subscriptionId, modification.formatChanged,
                notificationFormat, modification.triggerChanged, trigger);
    }

    /**
     * Deactivates one subscription of the device, those of a status, or all of them.
     */
    public static MpnRequest deactivate(String deviceId, String subscriptionId, String status) {
        // Neither subscriptionId nor status is checked here; both may be null, and which of the
        // three cases applies is left to the reader of these fields.
        MpnRequest request = new MpnRequest(RequestType.DeactivateSubscriptions, deviceId);
        request.subscriptionId = subscriptionId;
        request.status = status;
        return request;
    }

    /**
     * Only the type and the device id are set, so every other getter returns null or false.
     */
    public static MpnRequest resetBadge(String deviceId) {
        return new MpnRequest(RequestType.ResetBadge, deviceId);
    }

    public RequestType getType() {
        return type;
    }

    public String getPlatform() {
        return platform;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getNewDeviceToken() {
        return newDeviceToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public boolean isCoalescing() {
        return coalescing;
    }

    /**
     * Returns the flag, not whether a format is present. A request can report true with a null
     * format, or false with a non-null one.
     */
    public boolean hasNotificationFormat() {
        return formatChanged;
    }

    public Map<?, ?> getNotificationFormat() {
        return notificationFormat;
    }

    /**
     * Likewise returns the triggerChanged flag, whatever the value of trigger.
     */
    public boolean hasTrigger() {
        return triggerChanged;
    }

    public String getTrigger() {
        return trigger;
    }

    public String getStatus() {
        return status;
    }
}
