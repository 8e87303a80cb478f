package com.soldanor.init;

/**
 * Receives the messages of a configuration parse.
 */
public interface ParseReporter {

    void error(String message, Throwable t);

    void warn(String message);

    void info(String message);

    void debug(String message);
}
