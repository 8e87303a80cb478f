package com.soldanor.concurrent;

import java.util.concurrent.locks.ReentrantLock;

/**
 * An entry of a {@link KeyedLockMap}, locked while in use.
 */
public abstract class LockableEntry {

    private final ReentrantLock lock = new ReentrantLock();

    public ReentrantLock getLock() {
        return lock;
    }

    /**
     * @return whether the entry is to be taken out of the map when unlocked
     */
    public abstract boolean isRemovable();
}
