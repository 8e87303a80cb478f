package com.soldanor.interfaces.data;

/**
 * Failure of a Data Adapter while subscribing or unsubscribing an Item, as opposed to a refusal
 * of the Item.
 */
public class FailureException extends Exception {

    public FailureException(String msg) {
        super(msg);
    }
}
