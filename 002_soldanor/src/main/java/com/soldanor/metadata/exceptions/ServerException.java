package com.soldanor.metadata.exceptions;

/**
 * The server could not give what an operation waits for.
 */
public class ServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerException(String message) {
        super(message);
    }
}
