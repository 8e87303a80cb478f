package com.soldanor.request.errors;

/**
 * A session id sent by a client that is not well formed.
 */
public class SessionIdException extends Exception {

    public SessionIdException(String message) {
        super(message);
    }
}
