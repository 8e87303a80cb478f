package com.soldanor.mpndb.enums;

/**
 * The notification platform of a stored device.
 */
public enum PlatformType {
    Apple,
    Google
}
