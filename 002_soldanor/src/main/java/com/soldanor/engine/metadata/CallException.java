package com.soldanor.engine.metadata;

/**
 * A call of a session could not be made.
 */
public class CallException extends Exception {

    private static final long serialVersionUID = 1L;

    public CallException(String message) {
        super(message);
    }
}
