/*
 * Turns every rejected task of a bounded executor into a RejectedExecutionException and never runs
 * it.
 */
package com.soldanor.threading.scheduler;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Refuses the tasks of a closed or full {@link BoundedExecutor}.
 */
class BoundedRejectionHandler implements RejectedExecutionHandler {

    private final BoundedExecutor pool;

    BoundedRejectionHandler(BoundedExecutor pool) {
        this.pool = pool;
    }

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        // The closed check comes first, so a shut-down pool with a full queue is reported as
        // closed; any other rejection is reported as a full queue.
        if (pool.isClosed() || executor.isShutdown()) {
            throw new RejectedExecutionException("Pool " + pool.name + " is closed");
        }
        throw new RejectedExecutionException("Pool " + pool.name + " has a full queue");
    }
}
