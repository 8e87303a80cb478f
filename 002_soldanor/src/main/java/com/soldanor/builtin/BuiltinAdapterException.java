package com.soldanor.builtin;

/**
 * A built-in adapter that cannot be created.
 */
public class BuiltinAdapterException extends Exception {

    public BuiltinAdapterException(String message) {
        super(message);
    }
}
