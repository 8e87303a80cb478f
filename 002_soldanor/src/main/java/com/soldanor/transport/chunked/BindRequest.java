package com.soldanor.transport.chunked;

/**
 * A request that binds a session, with the body it carries.
 */
public interface BindRequest {

    /**
     * @return the body of the request, null if it has none
     */
    byte[] getPayload();
}
