package com.soldanor.session.state;

/**
 * The state of a session: whether it is active, that is bound to a client that takes its updates.
 */
public class SessionState {

    public final boolean active;

    public SessionState(boolean active) {
        this.active = active;
    }
}
