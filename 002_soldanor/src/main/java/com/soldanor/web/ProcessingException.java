package com.soldanor.web;

/**
 * A request cannot be processed.
 */
public class ProcessingException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProcessingException(String message) {
        super(message);
    }
}
