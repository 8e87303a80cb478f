package com.soldanor.session2;

/**
 * A failure of a session stream while a bind request is handled.
 */
public class StreamException extends Exception {

    public StreamException(String message) {
        super(message);
    }
}
