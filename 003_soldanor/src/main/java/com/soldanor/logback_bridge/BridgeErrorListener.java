package com.soldanor.logback_bridge;

/**
 * Told when the producer appender fails to dispatch log events to its clients.
 */
public interface BridgeErrorListener {

    void onError(String message, Throwable t);
}
