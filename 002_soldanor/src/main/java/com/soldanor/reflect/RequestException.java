package com.soldanor.reflect;

/**
 * A request is malformed; the flag tells whether it is the server's own inconsistency.
 */
public class RequestException extends com.soldanor.subscription2.errors.RequestException {

    private static final long serialVersionUID = 1L;

    public RequestException(String message, boolean internal) {
        super(message);
    }
}
