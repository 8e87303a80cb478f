package com.soldanor.client.protocol;

/**
 * Closes a session once it has been inactive for its time.
 */
class SessionExpiryTask extends DelayedRequestTask {

    SessionExpiryTask(SessionHolder holder, String sessionId) {
        super(holder, sessionId);
    }
}
