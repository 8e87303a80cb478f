package com.soldanor.net.socket;

/**
 * The answer to a connection's first request cannot be given.
 */
public class ResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ResponseException(String message) {
        super(message);
    }
}
