/*
 * Builds two ordinal-indexed tables for switching on enums by stable case numbers, one for
 * DeviceStatus and one for RequestType. Each slot holds a 1-based case number, and any constant
 * not listed holds 0.
 */
package com.soldanor.mpn.task;

import com.soldanor.mpndb.enums.DeviceStatus;
import com.soldanor.request.RequestType;

class StatusOrdinalMaps {
    static final int[] statusOrdinals;
    static final int[] commandOrdinals;
    static {
        statusOrdinals = new int[DeviceStatus.values().length];
        // Each assignment has its own try, so a NoSuchFieldError for one absent constant skips
        // only that slot.
        try { statusOrdinals[DeviceStatus.Active.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { statusOrdinals[DeviceStatus.Suspended.ordinal()] = 2; } catch (NoSuchFieldError e) {}

        // The nine listed request types get cases 1 to 9 in the listed order; for example,
        // IncrementBadge is 8. Any other RequestType keeps 0.
        commandOrdinals = new int[RequestType.values().length];
        try { commandOrdinals[RequestType.RegisterDevice.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { commandOrdinals[RequestType.SuspendDevice.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { commandOrdinals[RequestType.ActivateSubscription.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { commandOrdinals[RequestType.ModifySubscription.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { commandOrdinals[RequestType.LookupSubscription.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { commandOrdinals[RequestType.DeactivateSubscriptions.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { commandOrdinals[RequestType.ResetBadge.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { commandOrdinals[RequestType.IncrementBadge.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        try { commandOrdinals[RequestType.MarkAsTriggered.ordinal()] = 9; } catch (NoSuchFieldError e) {}
    }
}
