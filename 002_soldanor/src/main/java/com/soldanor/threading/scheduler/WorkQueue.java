package com.soldanor.threading.scheduler;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue of a {@link ManagedExecutor}. A dynamic queue refuses a task while the pool may still
 * start a thread and has more tasks than threads, so that the executor starts one; it also has the
 * end of each tracked task delivered through its {@link DispatchTask}.
 */
class WorkQueue extends LinkedBlockingQueue<Runnable> {

    private static final long serialVersionUID = 1L;

    final String name;

    private final transient PoolStatistics stats;

    private final transient QueueListener listener;

    private final transient DispatchTask completion;

    WorkQueue(String name, QueueListener listener) {
        this(name, null, listener, null);
    }

    WorkQueue(String name, PoolStatistics stats, QueueListener listener, DispatchTask completion) {
        this.name = name;
        this.stats = stats;
        this.listener = listener;
        this.completion = completion;
    }

    boolean isDynamic() {
        return stats != null;
    }

    boolean isTrackingEnabled() {
        return completion != null;
    }

    /**
     * Nothing is needed when a tracked task begins.
     */
    void beginTask() {
    }

    void endTask() {
        listener.completionPending();
        completion.onComplete();
    }

    @Override
    public boolean offer(Runnable task) {
        if (isDynamic() && stats.availableThreads() > 0) {
            int threads = stats.coreSize() - stats.missingCoreThreads() + stats.excessThreads();
            if (listener.submittedTasks() > threads) {
                return false;
            }
        }
        return super.offer(task);
    }
}
