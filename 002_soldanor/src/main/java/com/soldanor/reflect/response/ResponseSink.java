package com.soldanor.reflect.response;

/**
 * Where the error answered to a request is sent.
 */
public interface ResponseSink {

    void sendError(String message);
}
