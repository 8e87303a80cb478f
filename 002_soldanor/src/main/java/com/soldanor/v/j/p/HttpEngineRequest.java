package com.soldanor.v.j.p;

/**
 * A request that {@link com.soldanor.v.HttpEngineRequestHandler} hands to its engine; nothing in the
 * program calls a method on it.
 */
public interface HttpEngineRequest {
}
