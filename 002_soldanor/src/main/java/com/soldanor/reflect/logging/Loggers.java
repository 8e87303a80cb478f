package com.soldanor.reflect.logging;

/**
 * Creates the loggers of the connections.
 */
public final class Loggers {

    private Loggers() {
    }

    public static Logger getLogger(String category) {
        return new Logger(category);
    }
}
