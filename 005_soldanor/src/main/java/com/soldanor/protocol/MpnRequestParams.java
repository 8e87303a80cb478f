/*
 * Wraps a request type and a map of raw parameter values. Each is-method compares the type with
 * one RequestType value, and each getter looks up one fixed key in the map.
 */
package com.soldanor.protocol;

import com.soldanor.reflect.AsciiLine;
import com.soldanor.request.RequestType;

import java.util.Map;

/**
 * The parameters of an MPN request as the client sent them, each null when missing.
 */
public class MpnRequestParams {

    private final RequestType type;
    /**
     * Keyed by the parameter names as sent. A getter returns null for an absent key, and each
     * getter calls get on this map, so the map must not be null.
     */
    private final Map<String, AsciiLine> values;

    /**
     * @param type the kind of the request
     * @param values the parameters by name: platform, app_id, device_token, new_device_token,
     *        device_id, subscription_id, coalescing, trigger, notification_format, status
     */
    public MpnRequestParams(RequestType type, Map<String, AsciiLine> values) {
        this.type = type;
        // The map is kept as given, not copied, so later changes made by the caller show through
        // the getters.
        this.values = values;
    }

    public boolean isRegisterDevice() {
        return type == RequestType.RegisterDevice;
    }

    public boolean isActivateSubscription() {
        return type == RequestType.ActivateSubscription;
    }

    public boolean isModifySubscription() {
        return type == RequestType.ModifySubscription;
    }

    /**
     * Tests for DeactivateSubscriptions, the one kind whose name differs from its method's.
     */
    public boolean isDeactivate() {
        return type == RequestType.DeactivateSubscriptions;
    }

    public boolean isResetBadge() {
        return type == RequestType.ResetBadge;
    }

    public AsciiLine getPlatformType() {
        return values.get("platform");
    }

    public AsciiLine getApplicationId() {
        return values.get("app_id");
    }

    public AsciiLine getDeviceToken() {
        return values.get("device_token");
    }

    public AsciiLine getNewDeviceToken() {
        return values.get("new_device_token");
    }

    public AsciiLine getDeviceId() {
        return values.get("device_id");
    }

    public AsciiLine getSubscriptionId() {
        return values.get("subscription_id");
    }

    public AsciiLine getCoalescing() {
        return values.get("coalescing");
    }

    public AsciiLine getTrigger() {
        return values.get("trigger");
    }

    public AsciiLine getNotificationFormat() {
        return values.get("notification_format");
    }

    /**
     * Read from the key "status". The map holds no "subscription_status" key for this.
     */
    public AsciiLine getSubscriptionStatus() {
        return values.get("status");
    }
}
