package com.soldanor.common.metadata;

/**
 * The metadata adapter refused the access.
 */
public class AccessException extends Exception {

    private static final long serialVersionUID = 1L;

    public AccessException(String message) {
        super(message);
    }
}
