/*
 * Builds a thread pool whose queue is a WorkQueue, choosing at construction between a dynamic
 * queue backed by a DispatchTask and a PoolSizeMonitor, or a plain one. The queue's isDynamic
 * answer then decides how the ThreadPoolExecutor is made and how threads are started, so the queue
 * must exist before either step. Submitted tasks are wrapped in TimedTask, and rejections go to a
 * RejectionHandler bound to this executor. Package-level static accessors expose the pool, queue,
 * helpers, logger and a shared single-thread daemon executor to collaborating classes.
 */
package com.soldanor.threading.scheduler;

import com.soldanor.init.Platform;
import com.soldanor.init.ProxyLogger;
import com.soldanor.util.threading.ExecutionHelper;
import com.soldanor.util.threading.PoolConfig;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ManagedExecutor extends AbstractExecutorPool {
    
    private static final ProxyLogger  logger = ProxyLogger.getLogger("".intern());
    /**
     * One daemon thread is shared by every instance because the field is static, so tasks given to
     * it run one at a time.
     */
    private static ExecutorService    sharedExecutor = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
    private final ThreadPoolExecutor  pool;
    private final WorkQueue           workQueue;
    private final ExecutionHelper     primaryHelper;
    private final ExecutionHelper     secondaryHelper;

    public ManagedExecutor(PoolConfig config, int maxThreads, int minThreads, Long keepAliveTime, Integer maxBacklogCap, Long shutdownTimeout, long keepAliveWorker, ProxyLogger fallbackLogger) {
        super(config, maxThreads, minThreads, keepAliveTime, maxBacklogCap, shutdownTimeout, fallbackLogger);
        boolean liveLoader = BlockingTaskQueue.getContext() != null;
        primaryHelper = ExecutionHelper.primary();
        secondaryHelper = ExecutionHelper.secondary();
        // This must come before createExecutor and startThreads, both of which read workQueue. All
        // three calls apply the same cap rule, so maxThreads 0 becomes Integer.MAX_VALUE and the
        // asserts that maxThreads is positive hold.
        workQueue = createWorkQueue(config.name, maxThreads > 0 && liveLoader ? maxThreads : Integer.MAX_VALUE, minThreads);
        pool = createExecutor(maxThreads > 0 && liveLoader ? maxThreads : Integer.MAX_VALUE, minThreads, createThreadFactory(), keepAliveWorker);
        setRejectionHandler(pool);
        startThreads(pool, maxThreads > 0 && liveLoader ? maxThreads : Integer.MAX_VALUE, minThreads);
        activate();
        if (Platform.getState() == 0) {
            BlockingTaskQueue.setContext("");
        }
    }
    
    private WorkQueue createWorkQueue(String baseName, int maxThreads, int minThreads) {
        boolean liveLoader = BlockingTaskQueue.getContext() != null;
        assert maxThreads > 0;
        assert minThreads <= maxThreads;
        WorkQueue result;
        QueueListener listener = new QueueListener(this);
        // The dynamic queue is returned only when minThreads is below maxThreads and a context
        // exists. Without a context, the instance built here is dropped and the plain queue is
        // used.
        if (minThreads < maxThreads) {
            DispatchTask dispatch = new DispatchTask(this, baseName);
            PoolSizeMonitor monitor = new PoolSizeMonitor(this);
            result = new WorkQueue(baseName, monitor, listener, dispatch);
            if (liveLoader) {
                return result;
            }
        }
        result = new WorkQueue(baseName, listener);
        return result;
    }
    
    @Override
    protected ThreadFactory createThreadFactory() {
        return new ThreadFactoryImpl(this);
    }
    
    protected ThreadPoolExecutor createExecutor(int maxThreads, int minThreads, ThreadFactory factory, long keepAliveWorker) {
        assert maxThreads > 0;
        assert minThreads <= maxThreads;
        // A dynamic queue gets a core of minThreads, a maximum of maxThreads, and keepAliveWorker
        // milliseconds of idle time before surplus threads end; otherwise the superclass builds
        // the pool.
        if (workQueue.isDynamic()) {
            return new ThreadPoolExecutor(minThreads, maxThreads, keepAliveWorker, TimeUnit.MILLISECONDS, workQueue, factory);
        } else {
            return super.createPool(maxThreads, minThreads, workQueue, factory);
        }
    }
    
    @Override
    protected void startThreads(ThreadPoolExecutor pool, int maxThreads, int minThreads) {
        boolean liveLoader = BlockingTaskQueue.getContext() != null;
        // For a dynamic queue, every core thread starts at once. The superclass start also runs
        // unless a context exists, so with no context both happen.
        if (workQueue.isDynamic()) {
            pool.prestartAllCoreThreads();
            if (liveLoader) {
                return;
            }
        }
        super.startThreads(pool, maxThreads, minThreads);
    }
    
    @Override
    protected ThreadPoolExecutor getExecutor() {
        return pool;
    }

    @Override
    protected Runnable wrap(Runnable task) {
        return new TimedTask(this, task);
    }
    
    @Override
    public boolean isManaged() {
        return true;
    }

    private void setRejectionHandler(ThreadPoolExecutor pool) {
        pool.setRejectedExecutionHandler(new RejectionHandler(this));
    }
    
    /**
     * These static accessors take the instance, which lets package classes such as PoolSizeMonitor
     * read private fields.
     */
    static WorkQueue getWorkQueue(ManagedExecutor ctx) {
        return ctx.workQueue;
    }
    
    static ProxyLogger getLogger() {
        return logger;
    }
    
    static ExecutorService getSharedExecutor() {
        return sharedExecutor;
    }
    
    static ThreadPoolExecutor getPool(ManagedExecutor ctx) {
        return ctx.pool;
    }
    
    static ExecutionHelper getPrimaryHelper(ManagedExecutor ctx) {
        return ctx.primaryHelper;
    }

    static ExecutionHelper getSecondaryHelper(ManagedExecutor ctx) {
        return ctx.secondaryHelper;
    }
}
