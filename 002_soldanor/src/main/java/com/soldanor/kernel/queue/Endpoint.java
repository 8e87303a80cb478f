package com.soldanor.kernel.queue;

/**
 * Where the kernel queues the work of a session: the actions deferred on it are released here.
 */
public interface Endpoint {

    /**
     * Releases the deferred action with the given id.
     */
    void release(int actionId);
}
