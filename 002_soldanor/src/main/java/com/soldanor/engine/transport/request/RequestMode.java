package com.soldanor.engine.transport.request;

/**
 * How a request on a session is carried out.
 */
public enum RequestMode {
    SYNC;

    /**
     * @return the mode of requests that don't ask for one
     */
    public static RequestMode defaultMode() {
        return SYNC;
    }
}
