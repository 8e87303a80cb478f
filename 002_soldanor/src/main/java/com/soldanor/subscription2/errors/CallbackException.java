package com.soldanor.subscription2.errors;

/**
 * A callback of a connection failed.
 */
public class CallbackException extends Exception {

    private static final long serialVersionUID = 1L;

    public CallbackException(String message) {
        super(message);
    }
}
