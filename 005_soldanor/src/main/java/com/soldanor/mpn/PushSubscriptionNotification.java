/*
 * Immutable value that pairs a device token with a subscription id. The constructor sets both
 * once, and toString prints them in that order, showing a null as "null".
 */
package com.soldanor.mpn;

/**
 * The outcome of a completed MPN command, for {@link Notifier#dispatch(Object)}.
 */
public class PushSubscriptionNotification {

    public final String deviceToken;
    public final String subscriptionId;

    public PushSubscriptionNotification(String deviceToken, String subscriptionId) {
        this.deviceToken = deviceToken;
        this.subscriptionId = subscriptionId;
    }

    @Override
    public String toString() {
        return "PushSubscriptionNotification[" + deviceToken + ", " + subscriptionId + "]";
    }
}
