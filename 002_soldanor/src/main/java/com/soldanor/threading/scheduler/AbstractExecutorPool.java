package com.soldanor.threading.scheduler;

import com.soldanor.init.ProxyLogger;
import com.soldanor.reflect.threading.PerformanceCollector;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.threading.AbstractPoolView;
import com.soldanor.util.threading.PoolConfig;
import com.soldanor.util.threading.QueuedTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A dispatch pool that runs its tasks on a {@link ThreadPoolExecutor}.
 * A maximum of 0 threads means no maximum; a backlog cap refuses the tasks that would queue past it.
 */
public abstract class AbstractExecutorPool extends AbstractDispatchPool {

    protected static final ProxyLogger defaultLogger = ProxyLogger.getLogger("com.soldanor.threading");

    private final int maxThreads;
    private final int minThreads;
    private final Long keepAliveTime;
    private final AtomicInteger threadNumber = new AtomicInteger();
    private final AtomicInteger submitted = new AtomicInteger();
    private final AbstractPoolView view = new View(this);
    private final PerformanceCollector queueCollector = new PerformanceCollector(true);
    private final PerformanceCollector execCollector = new PerformanceCollector(false);
    private volatile boolean closed;

    protected AbstractExecutorPool(PoolConfig config, int maxThreads, int minThreads, Long keepAliveTime, Integer maxBacklogCap, Long shutdownTimeout, ProxyLogger fallbackLogger) {
        super(config, maxBacklogCap, shutdownTimeout);
        this.maxThreads = maxThreads;
        this.minThreads = minThreads;
        this.keepAliveTime = keepAliveTime;
    }

    /**
     * @return an executor with up to <code>maxThreads</code> threads over the queue; the idle threads end after the keep-alive time, if any
     */
    protected ThreadPoolExecutor createPool(int maxThreads, int minThreads, BlockingQueue<Runnable> queue, ThreadFactory factory) {
        long keepAlive = keepAliveTime != null ? keepAliveTime : 0L;
        ThreadPoolExecutor pool = new ThreadPoolExecutor(maxThreads, maxThreads, keepAlive, TimeUnit.MILLISECONDS, queue, factory);
        if (keepAlive > 0) {
            pool.allowCoreThreadTimeOut(true);
        }
        return pool;
    }

    protected ThreadFactory createThreadFactory() {
        return new ThreadFactoryImpl(this);
    }

    /**
     * Starts the first <code>minThreads</code> threads.
     */
    protected void startThreads(ThreadPoolExecutor pool, int maxThreads, int minThreads) {
        for (int i = 0; i < Math.min(minThreads, maxThreads); i++) {
            pool.prestartCoreThread();
        }
    }

    protected void activate() {
        active = true;
    }

    protected abstract ThreadPoolExecutor getExecutor();

    /**
     * @throws RejectedExecutionException if the pool is closed or its queue holds the backlog cap
     */
    @Override
    public void execute(Runnable task) {
        ThreadPoolExecutor executor = getExecutor();
        if (closed || isBacklogFull()) {
            executor.getRejectedExecutionHandler().rejectedExecution(task, executor);
            return;
        }
        submitted.incrementAndGet();
        try {
            executor.execute(wrap(task));
        } catch (RejectedExecutionException e) {
            submitted.decrementAndGet();
            throw e;
        }
    }

    /**
     * @return the task as the pool's threads run it
     */
    protected Runnable wrap(Runnable task) {
        return new ManagedTask(this, task);
    }

    /**
     * Runs a task of the pool's own, as it is: it is neither wrapped nor held to the backlog cap.
     */
    public void dispatch(QueuedTask task) {
        ThreadPoolExecutor executor = getExecutor();
        if (closed) {
            executor.getRejectedExecutionHandler().rejectedExecution(task, executor);
            return;
        }
        executor.execute(task);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Refuses new tasks and lets the queued ones run, waiting for them up to the shutdown timeout, if any.
     */
    public void close() {
        closed = true;
        active = false;
        ThreadPoolExecutor executor = getExecutor();
        executor.shutdown();
        if (shutdownTimeout != null) {
            try {
                if (!executor.awaitTermination(shutdownTimeout, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * @return the view that reports this pool's threads and queue
     */
    public AbstractPoolView getView() {
        return view;
    }

    /**
     * @return the collector of the times that the tasks waited in the queue
     */
    public PerformanceCollector getQueueCollector() {
        return queueCollector;
    }

    /**
     * @return the collector of the times that the tasks ran
     */
    public PerformanceCollector getExecCollector() {
        return execCollector;
    }

    boolean isBacklogFull() {
        return backlogEnabled && getExecutor().getQueue().size() >= backlogSize;
    }

    /**
     * @return the tasks handed to {@link #execute(Runnable)} that have not ended
     */
    int submittedTasks() {
        return submitted.get();
    }

    void taskFinished() {
        submitted.decrementAndGet();
    }

    Thread createThread(Runnable code) {
        return newThread(code, name + "-" + threadNumber.incrementAndGet());
    }

    void completionPending() {
        taskPending();
    }

    void completionDelivered() {
        taskEnded();
    }

    /**
     * The figures of an executor pool as the management beans read them.
     */
    static final class View extends AbstractPoolView {
        private final AbstractExecutorPool pool;

        View(AbstractExecutorPool pool) {
            super(pool);
            this.pool = pool;
        }

        @Override
        public int getMaxThreads() {
            return pool.maxThreads;
        }

        @Override
        public int getMinThreads() {
            return pool.minThreads;
        }

        @Override
        public long getThreadCount() {
            return pool.getExecutor().getPoolSize();
        }

        @Override
        public long getRunning() {
            return pool.getExecutor().getActiveCount();
        }

        @Override
        public long getWaiting() {
            return Math.max(getThreadCount() - getRunning(), 0);
        }

        @Override
        public long getPendingTasks() {
            return pool.pendingTasks();
        }

        @Override
        protected int getQueuedTasks() {
            return pool.getExecutor().getQueue().size();
        }

        @Override
        protected long getHeadWaitMillis() {
            Runnable head = pool.getExecutor().getQueue().peek();
            return head instanceof ManagedTask ? System.currentTimeMillis() - ((ManagedTask) head).submitTime : 0;
        }

        @Override
        public boolean isTerminated() {
            return pool.closed;
        }
    }
}
