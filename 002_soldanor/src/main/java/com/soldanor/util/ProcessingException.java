package com.soldanor.util;

/**
 * The answer to a call could not be processed.
 */
public class ProcessingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProcessingException(String message) {
        super(message);
    }
}
