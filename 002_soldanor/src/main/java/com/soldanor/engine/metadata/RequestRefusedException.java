package com.soldanor.engine.metadata;

/**
 * The metadata side refuses a session's request.
 */
public class RequestRefusedException extends Exception {

    private static final long serialVersionUID = 1L;

    public RequestRefusedException(String message) {
        super(message);
    }
}
