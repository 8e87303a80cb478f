package com.soldanor.interfaces.data;

/**
 * Refusal of a subscription or unsubscription of an Item by a Data Adapter.
 */
public class SubscriptionException extends Exception {

    public SubscriptionException(String msg) {
        super(msg);
    }
}
