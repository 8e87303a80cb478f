package com.soldanor.engine.metadata;

/**
 * An object is not in the state that an operation needs.
 */
public class StateException extends Exception {

    private static final long serialVersionUID = 1L;

    public StateException(String message) {
        super(message);
    }
}
