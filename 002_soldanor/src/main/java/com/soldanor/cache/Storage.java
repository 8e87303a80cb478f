/*
 * Keeps values in a ConcurrentLinkedQueue, so adding and polling need no lock, and values leave in
 * the order they were added.
 */
package com.soldanor.cache;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The {@link Store} that a {@link ResettingCache} fills and replaces.
 */
public class Storage<B> implements Store<B>
{
    private final ConcurrentLinkedQueue<B> values = new ConcurrentLinkedQueue<B>();

    @Override
    public boolean add (final B value)
    {
        return values.add(value);
    }

    @Override
    public B poll()
    {
        return values.poll();
    }

    @Override
    public B peek()
    {
        return values.peek();
    }

    @Override
    public B remove (final B value)
    {
        // Returns the argument itself when a matching element was removed, and null otherwise.
        return values.remove(value) ? value : null;
    }

    @Override
    public int size()
    {
        return values.size();
    }
}
