package com.soldanor.reflect;

/**
 * A request's value could not be decoded.
 */
public class DecodeException extends Exception {

    private static final long serialVersionUID = 1L;

    public DecodeException(String message) {
        super(message);
    }
}
