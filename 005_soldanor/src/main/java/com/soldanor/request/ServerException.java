package com.soldanor.request;

/**
 * A failure of the server on a request.
 */
public class ServerException extends Exception {

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param internal whether the failure is the server's own fault, not the store's or the adapter's
     */
    public ServerException(String message, boolean internal) {
        super(message);
    }
}
