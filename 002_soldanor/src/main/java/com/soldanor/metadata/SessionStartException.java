package com.soldanor.metadata;

/**
 * A session could not be started.
 */
public class SessionStartException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionStartException(String message) {
        super(message);
    }
}
