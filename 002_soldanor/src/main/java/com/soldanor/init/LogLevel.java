package com.soldanor.init;

/**
 * The levels at which the socket and channel loggers write.
 */
public enum LogLevel {
    DEBUG, INFO, WARN, ERROR
}
