/*
 * Accumulates three running totals of an item's updates. Every add and read locks the instance, so
 * concurrent adds lose no counts.
 */
package com.soldanor.subscription;

/**
 * The counts of a subscribed item's updates: sent, lost and filtered.
 */
public class StatsCounters {
    private long updates;
    private long lostUpdates;
    private long filteredUpdates;

    public synchronized void add(long sent, long lost, long filtered) {
        updates += sent;
        lostUpdates += lost;
        filteredUpdates += filtered;
    }

    public synchronized long getUpdates() {
        return updates;
    }

    public synchronized long getLostUpdates() {
        return lostUpdates;
    }

    public synchronized long getFilteredUpdates() {
        return filteredUpdates;
    }
}
