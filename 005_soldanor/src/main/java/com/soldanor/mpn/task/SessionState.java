package com.soldanor.mpn.task;

/**
 * The outcomes of a session under the name that the command task reads them by: the
 * {@link RequestState} values.
 */
final class SessionState {

    static final RequestState Completed = RequestState.Completed;
    static final RequestState TimedOut = RequestState.TimedOut;

    private SessionState() {
    }
}
