package com.soldanor.concurrent;

/**
 * A thread-level statistics source. Used by {@link PerThreadStatistics}.
 */
public interface StatisticsSource<StatisticsProvider> {

    /**
     * Creates a copy of the object - used to allocate new instances.
     * @return copy of the current instance
     */
    public StatisticsProvider copy();

    /** Called on the snapshot provider for each thread-level provider
     * when a snapshot is taken; a provider for which this returns
     * {@code false} is dropped from the set of tracked providers.
     * @param other other statistics source to be inspected
     * @return {@code true} if the other source is still active */
    public boolean isActive(StatisticsProvider other);

    /** Resets the values when a snapshot is taken.
     * @param statName name of the statistics */
    public void reset(String statName);
}
