package com.soldanor.cache;

import com.soldanor.init.ProxyLogger;
import com.soldanor.threading.Scheduler;

/**
 * A pool of reusable values (such as byte arrays), kept in a {@link LevelQueue} by their size.
 * A value is taken with {@link #acquire(int)} and given back with {@link #release(Object, boolean)}.
 * The statistics are logged periodically by a {@link RefreshTask}.
 */
public abstract class Pool<T>
{
    private static final ProxyLogger logger = ProxyLogger.getLogger(Pool.class.getName());

    private final String name;

    private final int capacity;

    private final int maxSize;

    private final long idleTimeout;

    private final LevelQueue<T> queue = new LevelQueue<T>(true);

    private final Object lock = new Object();

    private final Scheduler scheduler;

    private long lastUse = System.currentTimeMillis();

    // releases the pool when the pool itself is no longer reachable
    @SuppressWarnings("unused")
    private final Finalizer guardian = new Finalizer(this);

    /**
     * @param name the name in the logs
     * @param capacity how many values are kept at most
     * @param maxSize the largest size of a value kept, 0 for no limit
     * @param idleTimeout after this many milliseconds without use the values kept are dropped
     */
    protected Pool (final String name, final int capacity, final int maxSize, final long idleTimeout)
    {
        this.name = name;
        this.capacity = capacity;
        this.maxSize = maxSize;
        this.idleTimeout = idleTimeout;

        this.scheduler = new Scheduler(name);
        scheduler.schedule(new RefreshTask(this, queue.stats, scheduler), 10000);
    }

    /**
     * @return a new value of the given size
     */
    protected abstract T create (int size);

    protected abstract int sizeOf (T value);

    /**
     * @return a value of at least the given size
     */
    public T acquire (final int size)
    {
        T value;
        synchronized (lock)
        {
            final long now = System.currentTimeMillis();
            if (now - lastUse > idleTimeout)
            {
                while (queue.pollFirst() != null)
                {
                }
            }
            lastUse = now;

            value = queue.pollCeiling(size);
        }
        if (value == null)
        {
            value = create(queue.ceilingKey(size));
        }
        return value;
    }

    /**
     * Gives a value back; it is kept for reuse if {@code reuse} holds and there is room for it.
     */
    public void release (final T value, final boolean reuse)
    {
        if (! reuse)
        {
            return;
        }
        final int size = sizeOf(value);
        synchronized (lock)
        {
            if (queue.size() < capacity && (maxSize == 0 || size <= maxSize))
            {
                queue.add(value, size);
            }
        }
    }

    /**
     * Stops the statistics and drops the values kept.
     */
    void release()
    {
        scheduler.cancel();
        synchronized (lock)
        {
            while (queue.pollFirst() != null)
            {
            }
        }
    }

    static Object getLock (final Pool<?> pool)
    {
        return pool.lock;
    }

    static ProxyLogger getLogger()
    {
        return logger;
    }

    static void logStats (final Pool<?> pool, final Object lock, final CacheStats stats, final ProxyLogger logger)
    {
        assert Thread.holdsLock(lock);

        if (logger.isInfoEnabled())
        {
            logger.info(pool.name + " pool: " + pool.queue.size() + " kept, "
                    + stats.hits.get() + " added, " + stats.misses.get() + " refused, "
                    + stats.removals.get() + " taken, " + stats.evictions + " found, "
                    + stats.rejections + " missed, size " + stats.minSize + ".." + stats.maxSize);
        }
    }
}
