package com.soldanor.subscription2.errors;

/**
 * A subscription that a session cannot make.
 */
public class SubscriptionException extends Exception {

    public SubscriptionException(String message) {
        super(message);
    }
}
