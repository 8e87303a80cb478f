/*
 * Per-thread record for PerThreadStatistics. It holds a private copy of the owner's base provider
 * and a volatile flag that tells whether it is in the owner's tracked set.
 */
package com.soldanor.concurrent;

class ThreadState {

    private final StatisticsSource stats;

    // Accessed under cross synchronization
    public volatile boolean registered;

    final PerThreadStatistics owner;

    private ThreadState(PerThreadStatistics owner) {
        this.owner = owner;
        this.stats = (StatisticsSource) PerThreadStatistics.baseOf(owner).copy();
        this.registered = false;
    }

    // Creation entry point used by ThreadStateLocal
    ThreadState(PerThreadStatistics owner, ThreadStateLocal local) {
        this(owner);
    }

    static StatisticsSource statsOf(ThreadState state) {
        return state.stats;
    }
    
}
