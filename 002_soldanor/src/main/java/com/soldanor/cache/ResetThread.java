package com.soldanor.cache;

import com.soldanor.init.DiagnosticLogger;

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

        final DiagnosticLogger log = ResettingCache.getLog(cache);
        if (log != null && log.isEnabled())
        {
            log.write("Cache reset, " + dropped + " entries dropped in "
                    + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
