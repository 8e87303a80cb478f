package com.soldanor.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Turns an {@link AtomicBoolean} into a simple spin-wait lock.
 */
public final class SpinLock {

    private AtomicBoolean locked = new AtomicBoolean(false);

    public void lock() {
        while (!locked.compareAndSet(false, true)) {
        }
    }

    public boolean tryLock() {
        return locked.compareAndSet(false, true);
    }

    public void unlock() {
        locked.set(false);
    }
}
