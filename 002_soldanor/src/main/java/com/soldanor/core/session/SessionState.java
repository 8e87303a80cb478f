package com.soldanor.core.session;

import com.soldanor.core.state.SessionStates;
import com.soldanor.request.CloseCause;

/**
 * The state a session is closed or detached in, and the cause of its close.
 */
public class SessionState {

    public final CloseCause cause;
    public final SessionStates status;

    /**
     * A session closed for the cause.
     */
    public SessionState(CloseCause cause) {
        this.cause = cause;
        this.status = null;
    }

    /**
     * A session in the given state, closed, if it is, for a generic cause.
     */
    public SessionState(SessionStates status) {
        this.cause = CloseCause.GENERIC.withDetails(status.name(), CloseCause.GENERIC.getCode());
        this.status = status;
    }
}
