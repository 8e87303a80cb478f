package com.soldanor.core.session;

/**
 * The registry of the server's sessions.
 */
public abstract class SessionRegistry {

    public abstract void close(String sessionId, SessionState state);
}
