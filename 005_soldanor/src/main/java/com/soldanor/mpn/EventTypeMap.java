/*
 * Builds a table from each EventType ordinal to a fixed case number, from 1 for DEVICE_REGISTERED
 * to 6 for SUBSCRIPTION_CHANGED, so a switch can branch on a stable int.
 */
package com.soldanor.mpn;

/**
 * 
 * Maps EventType ordinals to switch case indexes.
 *
 */
class EventTypeMap {
    static final int[] ordinals;
    static {
        ordinals = new int[EventType.values().length];
        // Each slot is filled in its own try, so a constant absent at run time leaves only its
        // slot at 0.
        try { ordinals[EventType.DEVICE_REGISTERED.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { ordinals[EventType.DEVICE_SUSPENDED.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { ordinals[EventType.DEVICE_RESUMED.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { ordinals[EventType.SUBSCRIPTION_ACTIVATED.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { ordinals[EventType.SUBSCRIPTION_DEACTIVATED.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { ordinals[EventType.SUBSCRIPTION_CHANGED.ordinal()] = 6; } catch (NoSuchFieldError e) {}
    }
}
