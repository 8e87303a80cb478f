package com.soldanor.request.errors;

/**
 * A client request that the server rejects.
 */
public class RequestRejectedException extends Exception {

    public RequestRejectedException(String requestId, String message) {
        super("request " + requestId + ": " + message);
    }
}
