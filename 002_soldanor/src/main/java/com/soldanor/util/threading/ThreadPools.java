package com.soldanor.util.threading;

import com.soldanor.init.ProxyLogger;
import com.soldanor.net.channel.selector.DispatchPools;

import java.util.concurrent.Executor;

/**
 * The threads of the listeners: the pool that runs the work of the accepted connections (the pool
 * shared with the server's other work), and the observers of the accept loops.
 */
public final class ThreadPools {
    private static ThreadPools instance;

    /** Runs the work of the accepted connections. */
    public final Executor pool = DispatchPools.shared(ProxyLogger.getLogger("com.soldanor.net"));

    private ThreadPools() {
    }

    public static synchronized ThreadPools getInstance() {
        if (instance == null) {
            instance = new ThreadPools();
        }
        return instance;
    }

    /**
     * @return an observer for the loop of one listener
     */
    public PoolExecutor newExecutor() {
        return new PoolExecutor();
    }
}
