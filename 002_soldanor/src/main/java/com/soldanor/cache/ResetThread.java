package com.soldanor.cache;

import com.soldanor.init.Logger2;

/**
 * Empties a {@link ResettingCache} that reached its limit: the cache goes on with a new storage
 * and its count starts again.
 */
final class ResetThread extends Thread
{
    private final ResettingCache<?> cache;

    ResetThread (final ResettingCache<?> cache)
    {
        this.cache = cache;
        setDaemon(true);
    }

    @Override
    public void run()
    {
        reset(cache);
    }

    private static <B> void reset (final ResettingCache<B> cache)
    {
        final long start = System.currentTimeMillis();
        final int dropped = ResettingCache.getDelegate(cache).size();

        ResettingCache.setDelegate(cache, new Storage<B>());
        ResettingCache.getCount(cache).set(0);

        final Logger2 timer = ResettingCache.getTimer(cache);
        if (timer != null && timer.isEnabled())
        {
            timer.write("Cache reset, " + dropped + " entries dropped in "
                    + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
