package com.soldanor.protocol.api;

/**
 * Hands a session's events to the listeners of its client.
 */
public interface SessionHandler {

    /** The listener of the events of index ix. */
    EventListener listenerFor(int ix);

    void stop();

    boolean isIdle();
}
