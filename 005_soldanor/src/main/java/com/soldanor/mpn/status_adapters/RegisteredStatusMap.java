/*
 * Maps each EventType ordinal to a case number: DEVICE_REGISTERED gets 1, and every other constant
 * stays 0.
 */
package com.soldanor.mpn.status_adapters;

import com.soldanor.mpn.EventType;

class RegisteredStatusMap {
    static final int[] ordinalMap = new int[EventType.values().length];
    static {
        try {
            ordinalMap[EventType.DEVICE_REGISTERED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
    }
}
