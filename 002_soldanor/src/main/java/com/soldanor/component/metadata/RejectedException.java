package com.soldanor.component.metadata;

/**
 * A subscription that the metadata adapter rejects.
 */
public class RejectedException extends Exception {

    public RejectedException(String message) {
        super(message);
    }
}
