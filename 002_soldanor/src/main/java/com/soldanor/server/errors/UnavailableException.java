package com.soldanor.server.errors;

/**
 * A session that cannot be bound: the server is not available.
 */
public class UnavailableException extends Exception {

    public UnavailableException(String message) {
        super(message);
    }
}
