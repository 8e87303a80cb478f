package com.soldanor.logback_bridge;

/**
 * One log event as the producer appender hands it to its clients.
 */
public interface BridgeEvent {

    Object[] getArgumentArray();

    MyLevel getLevel();

    String getMessage();

    /**
     * "ClassName: message" of the logged throwable, or null when there is none.
     */
    String getThrowableMessage();

    String getThreadName();

    long getTimeStamp();
}
