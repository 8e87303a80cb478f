package com.soldanor.threading.scheduler;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Refuses the tasks of a closed or full {@link ManagedExecutor}; any other task was refused by a dynamic
 * queue in favour of a thread that could not be started, and is handed again to the executor later.
 */
class RejectionHandler implements RejectedExecutionHandler {

    private final ManagedExecutor pool;

    RejectionHandler(ManagedExecutor pool) {
        this.pool = pool;
    }

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        if (pool.isClosed() || executor.isShutdown()) {
            throw new RejectedExecutionException("Pool " + pool.name + " is closed");
        }
        if (pool.isBacklogFull()) {
            throw new RejectedExecutionException("Pool " + pool.name + " has a full queue");
        }
        ManagedExecutor.getSharedExecutor().execute(new ExecuteTask(this, executor, task));
    }
}
