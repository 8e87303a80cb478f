package com.soldanor.metadata;

/**
 * A request to the metadata adapter could not be sent.
 */
public class RequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }
}
