package com.soldanor.init;

/**
 * Thrown when a part of the server cannot be initialised.
 */
public class InitException extends BaseException {

    public InitException(String message) {
        super(message);
    }
}
