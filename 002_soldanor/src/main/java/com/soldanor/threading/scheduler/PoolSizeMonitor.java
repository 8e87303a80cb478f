/*
 * Reports thread counts for a ManagedExecutor's pool as differences between its maximum, core and
 * current sizes, read live on each call.
 */
package com.soldanor.threading.scheduler;

class PoolSizeMonitor implements PoolStatistics {

    final ManagedExecutor pool;
    
    PoolSizeMonitor(ManagedExecutor pool) {
        this.pool = pool;
    }

    @Override
    public int availableThreads() {
        return ManagedExecutor.getPool(pool).getMaximumPoolSize() - ManagedExecutor.getPool(pool).getPoolSize();
    }
    
    @Override
    public int missingCoreThreads() {
        int core = ManagedExecutor.getPool(pool).getCorePoolSize();
        int size = ManagedExecutor.getPool(pool).getPoolSize();
        // With a core of 4 and 2 threads, this gives 2 missing; with 6 threads it gives 0, and
        // excessThreads gives 2.
        return core > size ? core - size : 0;
    }

    @Override
    public int coreSize() {
        return ManagedExecutor.getPool(pool).getCorePoolSize();
    }
    
    @Override
    public int excessThreads() {
        int core = ManagedExecutor.getPool(pool).getCorePoolSize();
        int size = ManagedExecutor.getPool(pool).getPoolSize();
        return size > core ? size - core : 0;
    }
}
