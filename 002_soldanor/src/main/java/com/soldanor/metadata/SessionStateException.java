package com.soldanor.metadata;

/**
 * A session is not in the state that an operation needs (e.g. it is closed).
 */
public class SessionStateException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionStateException(String message) {
        super(message);
    }
}
