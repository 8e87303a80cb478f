package com.soldanor.reflect;

/**
 * A request could not be processed.
 */
public class ProcessingException extends DecodeException {

    private static final long serialVersionUID = 1L;

    public ProcessingException(String message) {
        super(message);
    }
}
