package com.soldanor.common.metadata;

/**
 * An update could not be handed on to its session.
 */
public class UpdateException extends Exception {

    private static final long serialVersionUID = 1L;

    public UpdateException(String message) {
        super(message);
    }
}
