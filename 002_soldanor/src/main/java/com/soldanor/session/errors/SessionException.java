package com.soldanor.session.errors;

/**
 * The session cannot be opened or used.
 */
public class SessionException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionException(String message) {
        super(message);
    }
}
