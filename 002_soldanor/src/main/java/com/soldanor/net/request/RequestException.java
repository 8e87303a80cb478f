package com.soldanor.net.request;

/**
 * A request on a session that the server cannot carry out, such as closing an unknown session.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
