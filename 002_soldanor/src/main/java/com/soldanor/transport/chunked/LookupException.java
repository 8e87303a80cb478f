package com.soldanor.transport.chunked;

/**
 * A setting of a request cannot be read from its headers.
 */
public class LookupException extends Exception {
    private static final long serialVersionUID = 1L;

    public LookupException(String message) {
        super(message);
    }
}
