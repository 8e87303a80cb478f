package com.soldanor.cache;

/**
 * A collection of values taken in the order they were added.
 */
public interface Store<B>
{
    boolean add (B value);

    B poll();

    B peek();

    /**
     * @return the value removed, or null if it was not held
     */
    B remove (B value);

    int size();
}
