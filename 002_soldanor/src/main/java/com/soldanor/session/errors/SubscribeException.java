/*
 * A checked exception that carries only a message, with no cause attached.
 */
package com.soldanor.session.errors;

/**
 * A session cannot subscribe.
 */
public class SubscribeException extends Exception {

    private static final long serialVersionUID = 1L;

    public SubscribeException(String message) {
        super(message);
    }
}
