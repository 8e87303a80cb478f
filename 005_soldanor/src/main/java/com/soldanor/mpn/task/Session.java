package com.soldanor.mpn.task;

import com.soldanor.init.Logger;

/**
 * A request session: created, submitted, then ended by its first outcome; a later outcome is
 * ignored.
 */
public class Session {

    public final Logger log;
    private RequestState state = RequestState.Created;

    public Session(Logger log) {
        this.log = log;
    }

    public synchronized RequestState getState() {
        return state;
    }

    synchronized void submit() {
        if (state == RequestState.Created) {
            state = RequestState.Submitted;
        }
    }

    /**
     * Ends the session in the given state, unless it has ended already.
     *
     * @return whether the session ended now
     */
    synchronized boolean end(RequestState outcome, String why) {
        if (state != RequestState.Created && state != RequestState.Submitted) {
            return false;
        }
        state = outcome;
        log.debug("Session ended: " + outcome + (why != null ? ": " + why : ""));
        return true;
    }

    public void expire() {
        end(RequestState.TimedOut, null);
    }

    public void fail(String message) {
        end(RequestState.FailedForRequestExc, message);
    }
}
