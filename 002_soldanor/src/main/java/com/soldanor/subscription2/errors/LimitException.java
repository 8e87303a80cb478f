package com.soldanor.subscription2.errors;

/**
 * A session's limit of subscriptions is reached.
 */
public class LimitException extends Exception {

    private static final long serialVersionUID = 1L;

    public LimitException(String message) {
        super(message);
    }
}
