package com.soldanor.server.engine;

/**
 * A Data Adapter that cannot be started.
 */
public class AdapterStartupException extends Exception {

    public AdapterStartupException(String message, Throwable cause) {
        super(message, cause);
    }
}
