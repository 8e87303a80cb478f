package com.soldanor.threading.scheduler;

/**
 * The thread counts of a pool that grows between its core size and its maximum.
 */
interface PoolStatistics {

    int availableThreads();

    int missingCoreThreads();

    int coreSize();

    int excessThreads();
}
