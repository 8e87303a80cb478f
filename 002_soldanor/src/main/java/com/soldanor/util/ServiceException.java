package com.soldanor.util;

/**
 * A request for a service of the server cannot be served.
 */
public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    /** Whether the client may retry. */
    public final boolean retryable;

    public ServiceException(String message, boolean retryable) {
        super(message);
        this.retryable = retryable;
    }
}
