package com.soldanor.core.state;

import com.soldanor.core.TerminationCause;
import com.soldanor.core.session.SessionState;

/**
 * The states a session is closed or detached in.
 */
public enum SessionStates {
    ABORTED, UNBOUND, REPLACED, CONFLICT, DETACHED, POLL, CREATE, LENGTH;

    public SessionState create() {
        return new SessionState(this);
    }

    /**
     * @return the state of a session whose stream ended for the cause
     */
    public static SessionStates forCause(TerminationCause cause) {
        return valueOf(cause.name());
    }
}
