package com.soldanor.metadata;

/**
 * A subscription of a session could not be made.
 */
public class SubscriptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public SubscriptionException(String message) {
        super(message);
    }
}
