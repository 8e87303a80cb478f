package com.soldanor.threading.scheduler;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the threads of a pool, in its thread group and named after it.
 */
class ThreadFactoryImpl implements ThreadFactory {

    private final AbstractExecutorPool pool;

    ThreadFactoryImpl(AbstractExecutorPool pool) {
        this.pool = pool;
    }

    @Override
    public Thread newThread(Runnable code) {
        return pool.createThread(code);
    }
}
