package com.soldanor.push;

/**
 * A session's control request cannot be carried out.
 */
public class ControlException extends Exception {

    private static final long serialVersionUID = 1L;

    public ControlException(String message) {
        super(message);
    }
}
