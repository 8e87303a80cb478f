/*
 * A linked node that carries a zero-permit semaphore, so acquiring it blocks until another thread
 * releases it. It also holds a compare-and-set mark flag and a volatile last-use time.
 */
package com.soldanor.threading.scheduler;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

final class PoolSlot extends Node { 
    public final Semaphore signal;
    private final AtomicBoolean state;
    public volatile long lastUsed;
    
    private PoolSlot() {
        signal = new Semaphore(0);
        state = new AtomicBoolean(false); 
    }
    
    public boolean hasNext() {
        return next != null;
    }
    
    public boolean isMarked() {
        return state.get();
    }
    
    /**
     * Only one of several racing callers can succeed, because the flag must be false to flip.
     */
    public boolean tryMark() {
        return state.compareAndSet(false, true);
    }
    
    public boolean tryUnmark() {
        return state.compareAndSet(true, false);
    }
    
    public boolean hasPermits() {
        return signal.availablePermits() > 0;
    }
}
