/*
 * Builds a table indexed by EventType ordinal that gives five event constants the case numbers 1
 * to 5, leaving 0 for any other constant.
 */
package com.soldanor.mpn.status_adapters;

import com.soldanor.mpn.EventType;

class StatusEventMap {
    static final int[] ordinalMap = new int[EventType.values().length];
    static {
        // Each assignment has its own try, so a constant missing from EventType at run time leaves
        // only its own slot at 0.
        try {
            ordinalMap[EventType.DEVICE_SUSPENDED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinalMap[EventType.DEVICE_RESUMED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinalMap[EventType.SUBSCRIPTION_ACTIVATED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinalMap[EventType.SUBSCRIPTION_CHANGED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinalMap[EventType.SUBSCRIPTION_DEACTIVATED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
    }
}
