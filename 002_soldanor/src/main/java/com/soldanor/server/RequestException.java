package com.soldanor.server;

/**
 * A request could not be sent on the client connection.
 */
public class RequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }
}
