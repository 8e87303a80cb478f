package com.soldanor.logback_bridge;

/**
 * Receives the log events that the producer appender dispatches; registered through
 * {@link ProducerAppenderBridge#addListener}.
 */
public interface BridgeClient {

    void onLoggingEvent(BridgeEvent event);
}
