/*
 * An exception for a queued task that failed, carrying the failure that caused it.
 */
package com.soldanor.metadata.exceptions;

/**
 * A queued task failed.
 */
public class TaskException extends Exception {

    private static final long serialVersionUID = 1L;

    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
