package com.soldanor.util.execution;

/**
 * A command was handed to a context that no longer runs commands.
 */
public class RejectedCommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public RejectedCommandException(String message) {
        super(message);
    }
}
