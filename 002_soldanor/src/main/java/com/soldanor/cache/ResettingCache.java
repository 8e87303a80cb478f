/*
 * Wraps a Storage that can be replaced at any time; reads and removals go to whichever Storage is
 * current. add counts successful insertions, and when the count reaches limit it starts a
 * ResetThread with this cache. The static accessors give code in the package the log, the delegate
 * and the counter.
 */
package com.soldanor.cache;

import com.soldanor.init.DiagnosticLogger;

import java.util.concurrent.atomic.AtomicLong;

public class ResettingCache<B> implements Store<B>
{
    private final long limit;
    
    /**
     * Volatile, so a replacement made on another thread is seen by later calls; each call reads it
     * once.
     */
    private volatile Storage<B> delegate;
    
    private final AtomicLong count;
    
    private final DiagnosticLogger log;
    
    public ResettingCache (final long limit, final DiagnosticLogger log)
    {
        this.limit = limit;
        final Storage<B> delegate = new Storage<B>();
        this.delegate = delegate;
        
        this.count = new AtomicLong(0);
        
        this.log = log;
    }
    
    @Override
    public boolean add (final B value)
    {
        final boolean debug = CacheStats.isDebugMode();
        
        final boolean done = delegate.add(value);
        
        if (done)
        {
            // Fires only on the exact match: with limit 3, the third successful add starts a
            // reset. A limit of 0 or less is never reached by counting up from 1.
            if (count.incrementAndGet() == limit)
            {
                resetAsync();
            }
            
            // With the flag set, a successful add returns here; a failed add, or any add with the
            // flag cleared, reaches the assertion.
            if (debug)
            {
                return done;
            }
        }
        
        assert false;
        
        return done;
    }
    
    @Override
    public B poll()
    {
        return delegate.poll();
    }
    
    @Override
    public B peek()
    {
        return delegate.peek();
    }
    
    @Override
    public B remove (final B value)
    {
        return delegate.remove(value);
    }
    
    @Override
    public int size()
    {
        return delegate.size();
    }
    
    private void resetAsync()
    {
        // Each reset runs on a new thread, so add does not wait for it.
        ResetThread t = new ResetThread(this);
        t.start();
    }
    
    static DiagnosticLogger getLog (final ResettingCache<?> cache)
    {
        return cache.log;
    }
    
    static <B> Storage<B> getDelegate (final ResettingCache<B> cache)
    {
        return cache.delegate;
    }
    
    /**
     * Returns the value it stores, so a caller can swap and use the new Storage in one expression.
     */
    static <B> Storage<B> setDelegate (final ResettingCache<B> cache, final Storage<B> value)
    {
        cache.delegate = value;
        return value;
    }
    
    static AtomicLong getCount (final ResettingCache<?> cache)
    {
        return cache.count;
    }
}
