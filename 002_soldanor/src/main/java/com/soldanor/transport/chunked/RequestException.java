package com.soldanor.transport.chunked;

/**
 * A request whose arguments cannot be decoded.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
