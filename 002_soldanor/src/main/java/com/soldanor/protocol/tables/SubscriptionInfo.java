package com.soldanor.protocol.tables;

/**
 * A subscription as it is reported to the notification sinks.
 */
public interface SubscriptionInfo {
}
