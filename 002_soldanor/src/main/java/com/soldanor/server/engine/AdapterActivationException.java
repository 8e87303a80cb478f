package com.soldanor.server.engine;

/**
 * A Metadata Adapter that cannot be started.
 */
public class AdapterActivationException extends Exception {

    public AdapterActivationException(String message, Throwable cause) {
        super(message, cause);
    }
}
