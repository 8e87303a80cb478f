package com.soldanor.control;

/**
 * A failure while the state of a session is dispatched to the session registry.
 */
public class DispatchException extends Exception {

    public DispatchException(String message) {
        super(message);
    }
}
