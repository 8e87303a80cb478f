/*
 * Ties observers to a single session bridge; instances come only from create, which ignores its
 * class argument.
 */
package com.soldanor.client.protocol;

/**
 * The observers of a session bridge.
 */
public class SessionObservers {

    final SessionBridge bridge;

    private SessionObservers(SessionBridge bridge) {
        this.bridge = bridge;
    }

    static SessionObservers create(Class<SessionObservers> type, SessionBridge bridge) {
        return new SessionObservers(bridge);
    }
}
