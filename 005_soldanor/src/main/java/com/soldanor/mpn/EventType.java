package com.soldanor.mpn;

/**
 * The kinds of the MPN status events.
 */
public enum EventType {
    DEVICE_REGISTERED,
    DEVICE_SUSPENDED,
    DEVICE_RESUMED,
    SUBSCRIPTION_ACTIVATED,
    SUBSCRIPTION_DEACTIVATED,
    SUBSCRIPTION_CHANGED
}
