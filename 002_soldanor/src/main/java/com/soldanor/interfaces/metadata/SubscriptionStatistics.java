package com.soldanor.interfaces.metadata;

/**
 * Counts of the updates of one subscribed Item: sent in real time, lost, and filtered.
 */
public class SubscriptionStatistics {

    private final long totRealTime;
    private final long totLost;
    private final long totFiltered;

    public SubscriptionStatistics(long totRealTime, long totLost, long totFiltered) {
        this.totRealTime = totRealTime;
        this.totLost = totLost;
        this.totFiltered = totFiltered;
    }

    public long getTotRealTime() {
        return totRealTime;
    }

    public long getTotLost() {
        return totLost;
    }

    public long getTotFiltered() {
        return totFiltered;
    }
}
