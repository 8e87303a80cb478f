/*
 * Maps each RequestState ordinal to a case number from 1 to 9, in the order Created, Submitted,
 * Completed, the four failure kinds, Aborted, TimedOut.
 */
package com.soldanor.mpn.task;

class RequestStateMap {
    static final int[] stateOrdinals;
    static {
        // The array is sized from values(), so every ordinal has a slot. A constant that is left
        // unassigned, or is caught below as missing, reads as 0 and matches no case.
        stateOrdinals = new int[RequestState.values().length];
        try { stateOrdinals[RequestState.Created.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { stateOrdinals[RequestState.Submitted.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { stateOrdinals[RequestState.Completed.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { stateOrdinals[RequestState.FailedForControlExc.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { stateOrdinals[RequestState.FailedForRequestExc.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { stateOrdinals[RequestState.FailedForInternalExc.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { stateOrdinals[RequestState.FailedForDisposal.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { stateOrdinals[RequestState.Aborted.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        try { stateOrdinals[RequestState.TimedOut.ordinal()] = 9; } catch (NoSuchFieldError e) {}
    }
}
