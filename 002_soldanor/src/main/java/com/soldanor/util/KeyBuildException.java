package com.soldanor.util;

/**
 * A session key that cannot be built from what the client sent.
 */
public class KeyBuildException extends Exception {

    public KeyBuildException(String message) {
        super(message);
    }
}
