package com.soldanor.server;

/**
 * A resource of the server could not be had.
 */
public class ResourceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceException(String message) {
        super(message);
    }
}
