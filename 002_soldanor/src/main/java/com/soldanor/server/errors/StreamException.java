package com.soldanor.server.errors;

/**
 * A session that cannot be bound: its stream failed.
 */
public class StreamException extends Exception {

    public StreamException(String message) {
        super(message);
    }
}
