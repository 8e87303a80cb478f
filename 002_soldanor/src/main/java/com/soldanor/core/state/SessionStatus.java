package com.soldanor.core.state;

/**
 * The status of a session, as reported to its client.
 */
public interface SessionStatus {

    /**
     * @return whether the client's response channel must be reset
     */
    boolean isResetRequired();
}
