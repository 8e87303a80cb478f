package com.soldanor.reflect;

/**
 * A failure found while a response is decoded, that leaves its session broken.
 */
public class ReflectException extends Exception {

    public ReflectException(String message) {
        super(message);
    }
}
