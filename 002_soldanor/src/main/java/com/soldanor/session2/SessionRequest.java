package com.soldanor.session2;

/**
 * The request that binds a stream connection to a session.
 */
public interface SessionRequest {
}
