package com.soldanor.core.session;

import com.soldanor.request.CloseCause;

/**
 * The state a session is closed in, and the cause of its close.
 */
public class SessionState {

    public final CloseCause cause;

    /**
     * A session closed for the cause.
     */
    public SessionState(CloseCause cause) {
        this.cause = cause;
    }
}
