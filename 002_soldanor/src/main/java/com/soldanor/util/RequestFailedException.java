package com.soldanor.util;

/**
 * A request that failed; whether the client may try it again.
 */
public class RequestFailedException extends Exception {

    public RequestFailedException(String message, boolean retryable) {
        super(message + (retryable ? " (may be retried)" : ""));
    }
}
