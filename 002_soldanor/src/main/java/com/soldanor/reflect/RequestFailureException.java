package com.soldanor.reflect;

/**
 * A failure of a request in the engine of v.HttpEngineRequestHandler, which its entry point passes on;
 * nothing in the program throws one.
 */
public class RequestFailureException extends Exception {
    private static final long serialVersionUID = 1L;

    public RequestFailureException(String message) {
        super(message);
    }
}
