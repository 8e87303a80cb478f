package com.soldanor.engine;

/**
 * A failure of the session engine, as when a session is bound to its connection.
 */
public class EngineException extends Exception {

    public EngineException(String message) {
        super(message);
    }
}
