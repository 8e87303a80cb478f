package com.soldanor.reflect;

/**
 * The server cannot go on with a connection.
 */
public class ServerException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServerException(String message) {
        super(message);
    }
}
