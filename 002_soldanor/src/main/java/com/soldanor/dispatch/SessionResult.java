package com.soldanor.dispatch;

import com.soldanor.session.Session;

/**
 * A session to start, and whether it is persistent.
 */
public final class SessionResult {

    public final Session session;
    public final boolean persistent;

    SessionResult(Session session, boolean persistent) {
        this.session = session;
        this.persistent = persistent;
    }
}
