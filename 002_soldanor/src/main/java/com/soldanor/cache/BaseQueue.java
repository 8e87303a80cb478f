package com.soldanor.cache;

/**
 * A queue of values ranked by an int (their size), from which the pool takes the value that fits a
 * request.
 */
public abstract class BaseQueue<T>
{
    /**
     * Access counters, or null when the queue keeps none.
     */
    protected final CacheStats stats;

    protected BaseQueue (final boolean counted)
    {
        this.stats = counted ? new CacheStats() : null;
    }

    /**
     * @return false if the value was not kept
     */
    public abstract boolean add (T value, int rank);

    /**
     * @return a value of the highest rank held, or null
     */
    public abstract T pollLast();

    /**
     * @return a value of the lowest rank held, or null
     */
    public abstract T pollFirst();

    /**
     * @return a value of rank not lower than {@code want}, or null
     */
    public abstract T pollCeiling (int want);

    /**
     * @return the rank a new value must have to be kept for a request of {@code want}
     */
    public abstract int ceilingKey (int want);

    public abstract int size();
}
