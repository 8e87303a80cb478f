package com.soldanor.session.state;

/**
 * A session is not in a state that the operation allows.
 */
public class SessionStateException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionStateException(String message) {
        super(message);
    }
}
