package com.soldanor.session2;

/**
 * A client's request on its session.
 */
public interface Request {
    /** Whether the request comes from a remote instance on behalf of the client. */
    boolean isRemote();
}
