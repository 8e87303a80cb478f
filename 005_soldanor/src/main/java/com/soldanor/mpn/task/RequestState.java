package com.soldanor.mpn.task;

/**
 * The states of a request session: created, submitted, then one outcome.
 */
public enum RequestState {
    Created,
    Submitted,
    Completed,
    FailedForControlExc,
    FailedForRequestExc,
    FailedForInternalExc,
    FailedForDisposal,
    Aborted,
    TimedOut
}
