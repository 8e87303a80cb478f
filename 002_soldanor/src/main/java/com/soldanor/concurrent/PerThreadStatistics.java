package com.soldanor.concurrent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PerThreadStatistics
    <StatisticsProvider extends StatisticsSource<StatisticsProvider>> {

    // User input
    private final String name;

    // Used to seed new thread-level providers.
    private final StatisticsProvider baseProvider;

    // Set in the constructor, then accessed thread-safely
    private final ThreadLocal<ThreadState> threadState;

    // Accessed under cross-synchronization
    private final Set<ThreadState> threadStates;
    private final StatisticsProvider snapshotProvider;

    // Guarded by the lock on "threadStates"
    private long lastSnapshot;

    static final boolean checkAssertions = PerThreadStatistics.class.desiredAssertionStatus();

    public PerThreadStatistics(String name, StatisticsProvider baseProvider) {
        this.threadState = new ThreadStateLocal(this);
        this.threadStates = new HashSet<ThreadState>();
        this.lastSnapshot = System.currentTimeMillis();
        this.name = name;
        this.baseProvider = (StatisticsProvider) baseProvider.copy();
        this.snapshotProvider = (StatisticsProvider) baseProvider.copy();
    }

    // Returns this thread's private provider.
    public StatisticsProvider currentProvider() {
        ThreadState state = threadState.get();
        if (!state.registered) {
            synchronized (threadStates) {
                if (!state.registered) {
                    threadStates.add(state);
                    state.registered = true;
                }
            }
        }
        return (StatisticsProvider) ThreadState.statsOf(state);
    }

    public StatisticsProvider snapshot() {
        int[] buffer = LockHandle.getBuffer();
        synchronized (threadStates) {
            long now = System.currentTimeMillis();
            if (now > lastSnapshot) {
                // Reset the snapshot provider before the thread-level providers are merged into it
                snapshotProvider.reset(this.name);

                Iterator<ThreadState> it = threadStates.iterator();
                while (it.hasNext()) {
                    ThreadState state = it.next();

                    // Every tracked state must be registered
                    if (checkAssertions) {
                        if (!state.registered) {
                            throw new AssertionError();
                        }
                    }

                    StatisticsSource source = ThreadState.statsOf(state);

                    // If this thread's provider is no longer active, drop it
                    if (!this.snapshotProvider.isActive((StatisticsProvider) source)) {
                        it.remove();
                        state.registered = false;
                    }
                    if (buffer == null) break;
                }

                // Success: save timestamp
                lastSnapshot = now;
            }
            return snapshotProvider;
        }
    }

    static StatisticsSource baseOf(PerThreadStatistics stats) {
        return stats.baseProvider;
    }
}
