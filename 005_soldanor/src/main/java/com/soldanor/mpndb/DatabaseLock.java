package com.soldanor.mpndb;

import com.soldanor.init.Holder;
import com.soldanor.init.Config;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The instance that locks the access to the database, if enabled.
 */
public class DatabaseLock {

    // when false, no lock is provided at all
    private static final boolean enabled = Config.getBoolean("w#{}pe~k~", "", false);

    // when true, lock2/unlock2 use the read lock instead of the write lock
    private static final boolean readLocking = Config.getBoolean("w#}wz|{", "w#u|~qxv", true);
    // when true, no shared instance is kept
    private static final boolean disabled = Config.getBoolean("w#~_", "w#z", true);
    // singleton
    private static DatabaseLock instance;

    static {
        if (enabled && !disabled) {
            instance = new DatabaseLock();
        } else {
            instance = null;
        }
    }

    // the lock effected by the read/write operations on a database session
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    // when true, a read lock is used for a critical instruction
    private final boolean useReadLock;

    /**
     * Create a non-static lock.
     */
    private DatabaseLock() {
        useReadLock = readLocking;
    }

    /**
     * @return the shared lock, a new lock when none is shared, or null when locking is not enabled
     */
    public static DatabaseLock getInstance() {

        if (!enabled) {
            return null;
        } else if (instance != null) {
            return instance;
        } else {
            return new DatabaseLock();
        }
    }

    /**
     * Acquires the read lock when read locking is configured, otherwise the write lock.
     */
    public void lock2() {

        Holder[] diskState = StoreException.getHolders();

        if (useReadLock) {
            lock.readLock().lock();
            if (diskState != null) {
                return;
            }
        }
        lock.writeLock().lock();
    }

    /**
     * Unlocks the database operations.
     *
     * @see #lock2()
     */
    public void unlock2() {

        Holder[] diskState = StoreException.getHolders();

        if (useReadLock) {
            lock.readLock().unlock();
            if (diskState != null) {
                return;
            }
        }
        lock.writeLock().unlock();
    }

    /**
     * Locks on a write lock.
     */
    public void lockWrite() {
        lock.writeLock().lock();
    }

    /**
     * Unlocks a write lock previously acquired.
     */
    public void unlockWrite() {
        lock.writeLock().unlock();
    }
}
