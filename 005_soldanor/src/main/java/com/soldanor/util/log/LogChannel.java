package com.soldanor.util.log;

/**
 * Where a request's handling logs what concerns the request.
 */
public interface LogChannel {

    void warn(String message, Throwable t);
}
