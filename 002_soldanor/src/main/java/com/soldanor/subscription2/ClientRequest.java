package com.soldanor.subscription2;

/**
 * A request that a client sends through its session.
 */
public interface ClientRequest {
}
