package com.soldanor.mpndb.enums;

/**
 * The status of a stored device.
 */
public enum DeviceStatus {
    Active,
    Suspended
}
