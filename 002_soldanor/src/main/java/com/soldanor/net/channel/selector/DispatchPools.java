package com.soldanor.net.channel.selector;

import com.soldanor.init.ProxyLogger;
import com.soldanor.reflect.threading.StageType;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.threading.scheduler.AbstractExecutorPool;
import com.soldanor.threading.scheduler.BoundedExecutor;
import com.soldanor.util.threading.PoolConfig;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pools that run the TLS work of the listeners: a pool of its own for each listener that asks for one,
 * the pool shared with the server's other work, or the standard TLS pool of the other listeners.
 * Each has one thread per processor.
 */
public final class DispatchPools {

    private static final AtomicInteger dedicatedCount = new AtomicInteger();

    private static AbstractExecutorPool shared;

    private static AbstractDispatchPool standard;

    private DispatchPools() {
    }

    /**
     * @return a new pool, for one listener
     */
    public static AbstractDispatchPool dedicated(ProxyLogger logger) {
        return newPool("TLS-" + dedicatedCount.incrementAndGet(), StageType.SSL, logger);
    }

    /**
     * @return the pool shared with the server's other work; a new one once the last was closed (a new start)
     */
    public static synchronized AbstractDispatchPool shared(ProxyLogger logger) {
        if (shared == null || shared.isClosed()) {
            shared = newPool("SERVER", StageType.SERVER, logger);
        }
        return shared;
    }

    /**
     * @return the TLS pool of the listeners that ask for no other
     */
    public static synchronized AbstractDispatchPool standard(ProxyLogger logger) {
        if (standard == null) {
            standard = newPool("TLS", StageType.SSL, logger);
        }
        return standard;
    }

    private static AbstractExecutorPool newPool(String name, StageType stage, ProxyLogger logger) {
        int threads = Runtime.getRuntime().availableProcessors();
        return new BoundedExecutor(new PoolConfig(name, stage), threads, threads, null, null, null, logger);
    }
}
