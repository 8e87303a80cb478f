package com.soldanor.threading.scheduler;

/**
 * A task as the threads of an {@link AbstractExecutorPool} run it: a failure is logged
 * and leaves the thread to the next task.
 */
class ManagedTask implements Runnable {

    final AbstractExecutorPool pool;

    final Runnable runnable;

    final long submitTime = System.currentTimeMillis();

    ManagedTask(AbstractExecutorPool pool, Runnable runnable) {
        this.pool = pool;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        recordQueueTime(submitTime);
        long beginTime = System.currentTimeMillis();
        pool.getQueueCollector().record(beginTime - submitTime);
        try {
            execute();
        } catch (RuntimeException | Error e) {
            AbstractExecutorPool.defaultLogger.error("Task failed in pool " + pool.name, e);
        } finally {
            pool.taskFinished();
            pool.getExecCollector().record(System.currentTimeMillis() - beginTime);
            recordRunTime(beginTime);
        }
    }

    protected void execute() {
        runnable.run();
    }

    /**
     * Called when a thread takes the task; nothing here.
     */
    public void recordQueueTime(long submitTime) {
    }

    /**
     * Called when the task has run; nothing here.
     */
    public void recordRunTime(long beginTime) {
    }
}
