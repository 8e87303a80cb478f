package com.soldanor.engine.transport;

/**
 * How a connection is bound to its session.
 */
public interface BindingState {

    /**
     * @return whether the connection stays bound to the session for its whole life
     */
    boolean isPersistent();

    /**
     * @return whether the binding is only for one request
     */
    boolean isTransient();
}
