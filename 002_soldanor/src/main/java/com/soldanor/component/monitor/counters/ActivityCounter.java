package com.soldanor.component.monitor.counters;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of the server's activity.
 */
public enum ActivityCounter {
    /** the flows of updates open and not yet acknowledged */
    ACTIVE;

    private final AtomicLong count = new AtomicLong();

    public void increment(long n) {
        count.addAndGet(n);
    }

    public void decrement(long n) {
        count.addAndGet(-n);
    }

    public long get() {
        return count.get();
    }
}
