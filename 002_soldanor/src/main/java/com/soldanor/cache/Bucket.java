package com.soldanor.cache;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The values of one level of a {@link LevelQueue}.
 */
final class Bucket<T>
{
    private final ConcurrentLinkedQueue<T> values = new ConcurrentLinkedQueue<T>();

    Bucket (final AccessToken token)
    {
    }

    void add (final T value)
    {
        values.add(value);
    }

    T poll()
    {
        return values.poll();
    }

    int size()
    {
        return values.size();
    }
}
