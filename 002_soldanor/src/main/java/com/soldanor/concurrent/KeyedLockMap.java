package com.soldanor.concurrent;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Map of lockable entries, created on demand and locked while in use.
 * <p>
 * Entries are <i>not</i> created under lock. Instead, we follow these steps:
 * <p><ol>
 * <li>initial <i>racy</i> check on value</li>
 * <li>create it</li>
 * <li>lock it</li>
 * <li>recheck from map - two possible outcomes:
 * <b>equal</b> - keep it locked;
 * <b>different</b> - release lock and restart
 * </li>
 * </ol><p>
 * On unlock, an entry that asks to be removed is taken out of the map
 * before its lock is released.
 */
public abstract class KeyedLockMap<Key,Value extends LockableEntry> {

    private final ConcurrentHashMap<Key,Value> entries;

    static final boolean checkAssertions = KeyedLockMap.class.desiredAssertionStatus();

    public KeyedLockMap() {
        this.entries = new ConcurrentHashMap<Key,Value>();
    }

    public KeyedLockMap(int initialCapacity, float loadFactor, int concurrencyLevel) {
        this.entries = new ConcurrentHashMap<Key,Value>(initialCapacity, loadFactor, concurrencyLevel);
    }

    protected abstract Value create(Key key);

    // locks the object for that key, creating it if necessary
    public Value lock3(Key key) {
        int[] buffer = LockHandle.getBuffer();
        Value result = entries.get(key);
        do {
            if (result == null) {
                result = create(key);

                result.getLock().lock();
                Value current = entries.putIfAbsent(key, result);
                if (current == null) break;
                result.getLock().unlock();
                result = current;
                if (buffer == null) break;
            }

            result.getLock().lock();

            // CHECK
            Value current = entries.get(key);
            if (result == current) break;
            
            // Retry
            result.getLock().unlock();
            result = current;
            if (buffer == null) break;
        } while (true);

        // Normal exit
        return result;
    }

    // unlocks the entry, removing it from the map if it asks so
    public void unlock3(Key key, Value result) {
        int[] buffer = LockHandle.getBuffer();

        // ASSERTION: the entry must be locked by the caller
        if (checkAssertions) {
            if (!(result.getLock().getHoldCount() > 0)) {
                throw new AssertionError();
            }
        }

        if (result.isRemovable()) {
            Value current = entries.remove(key);

            // ASSERTION
            if (checkAssertions) {
                if (!(current == result)) {
                    throw new AssertionError();
                }
            }

            if (buffer != null) {
                result.getLock().unlock();
                return;
            }
        }

        // Assertion: check that the value is still there (before unlock)
        if (checkAssertions) {
            if (entries.get(key) != result) {
                throw new AssertionError();
            }
        }

        result.getLock().unlock();
    }

    public Value peek(Key key) {
        return entries.get(key);
    }
}
