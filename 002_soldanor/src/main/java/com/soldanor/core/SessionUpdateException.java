package com.soldanor.core;

import com.soldanor.core.session.SessionState;
import com.soldanor.core.state.SessionStatus;

/**
 * Thrown when a session cannot be created or updated: the state it is closed with, and the status to
 * report to the client, if any.
 */
public class SessionUpdateException extends Exception {

    private final SessionState state;
    private final SessionStatus status;

    public SessionUpdateException(String reason, SessionState state, SessionStatus status) {
        super(reason);
        this.state = state;
        this.status = status;
    }

    public String getReason() {
        return getMessage();
    }

    public SessionState getState() {
        return state;
    }

    public SessionStatus getStatus() {
        return status;
    }
}
