package com.soldanor.protocol;

/**
 * A request that the server failed to process.
 */
public class ProcessingException extends Exception {

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
