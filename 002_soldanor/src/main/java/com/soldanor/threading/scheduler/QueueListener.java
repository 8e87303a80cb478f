package com.soldanor.threading.scheduler;

/**
 * Passes the events of a {@link WorkQueue} to its pool.
 */
class QueueListener {

    private final ManagedExecutor pool;

    QueueListener(ManagedExecutor pool) {
        this.pool = pool;
    }

    /**
     * @return the tasks handed to the pool that have not ended
     */
    int submittedTasks() {
        return pool.submittedTasks();
    }

    /**
     * A tracked task has ended and its completion waits for delivery.
     */
    void completionPending() {
        pool.completionPending();
    }
}
