package com.soldanor.errors;

/**
 * A value that cannot be processed, e.g. written as JSON. Unchecked: its callers let it reach
 * their own handling of runtime failures.
 */
public class ProcessingException extends RuntimeException {

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
