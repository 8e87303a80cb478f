package com.soldanor.reflect;

/**
 * A failure of an operation on a stream or a resource.
 */
public class OperationException extends Exception {

    public OperationException(String message) {
        super(message);
    }
}
