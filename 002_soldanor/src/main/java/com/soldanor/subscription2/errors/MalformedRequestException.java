package com.soldanor.subscription2.errors;

/**
 * A parameter of a subscription request is malformed.
 */
public class MalformedRequestException extends RequestException {

    private static final long serialVersionUID = 1L;

    public MalformedRequestException(String message) {
        super(message);
    }
}
