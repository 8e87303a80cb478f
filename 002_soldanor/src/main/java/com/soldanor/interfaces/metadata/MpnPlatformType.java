package com.soldanor.interfaces.metadata;

/**
 * Platforms of the devices that receive mobile push notifications.
 */
public enum MpnPlatformType {
    Apple, Google
}
