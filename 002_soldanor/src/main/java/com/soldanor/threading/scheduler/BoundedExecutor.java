/*
 * Builds a thread pool over an unbounded LinkedBlockingQueue and installs a
 * BoundedRejectionHandler that refers back to this executor. It then starts the threads and
 * activates the executor, and the superclass reaches the pool through getExecutor.
 */
package com.soldanor.threading.scheduler;

import com.soldanor.init.ProxyLogger;
import com.soldanor.util.threading.PoolConfig;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class BoundedExecutor extends AbstractExecutorPool {

    private final ThreadPoolExecutor pool;
    
    public BoundedExecutor(PoolConfig config, int maxThreads, int minThreads, Long keepAliveTime, Integer maxBacklogCap, Long shutdownTimeout, ProxyLogger fallbackLogger) {
        super(config, maxThreads, minThreads, keepAliveTime, maxBacklogCap, shutdownTimeout, fallbackLogger);
        boolean liveLoader = BlockingTaskQueue.getContext() != null;
        // The thread cap is maxThreads only when it is positive and BlockingTaskQueue has a
        // context; otherwise it is Integer.MAX_VALUE, so maxThreads 0, or 8 with no context, both
        // give an uncapped pool.
        pool = createPool(maxThreads > 0 && liveLoader ? maxThreads : Integer.MAX_VALUE, minThreads, 
                new LinkedBlockingQueue<Runnable>(), createThreadFactory());
        setRejectionHandler(pool);
        startThreads(pool, maxThreads > 0 && liveLoader ? maxThreads : Integer.MAX_VALUE, minThreads);
        activate();
    }
    
    @Override
    protected ThreadPoolExecutor getExecutor() {
        return pool;
    }
    
    private void setRejectionHandler(ThreadPoolExecutor pool) {
        pool.setRejectedExecutionHandler(new BoundedRejectionHandler(this));
    }
    
    static ProxyLogger getDefaultLogger() {
        return defaultLogger;
    }
    
    static ProxyLogger getFallbackLogger() {
        return defaultLogger;
    }
}
