package com.soldanor.engine.metadata;

/**
 * Access to a metadata resource is refused.
 */
public class AccessException extends Exception {

    private static final long serialVersionUID = 1L;

    public AccessException(String message) {
        super(message);
    }
}
