package com.soldanor.kernel;

/**
 * An action on a session's items failed.
 */
public class ActionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
