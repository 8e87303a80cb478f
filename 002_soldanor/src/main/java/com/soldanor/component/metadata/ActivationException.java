package com.soldanor.component.metadata;

/**
 * A shared subscription whose items cannot be activated.
 */
public class ActivationException extends Exception {

    public ActivationException(String message) {
        super(message);
    }
}
