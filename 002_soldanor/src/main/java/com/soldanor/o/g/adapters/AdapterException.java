package com.soldanor.o.g.adapters;

/**
 * An Adapter Set that cannot be loaded.
 */
public class AdapterException extends Exception {

    public AdapterException(String message) {
        super(message);
    }

    public AdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
