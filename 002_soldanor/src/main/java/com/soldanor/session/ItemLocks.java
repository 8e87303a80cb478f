package com.soldanor.session;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The locks of the keys of shared subscriptions: a key is locked while its subscription is made.
 */
final class ItemLocks {

    private static final ReentrantLock[] locks = new ReentrantLock[64];

    static {
        for (int i = 0; i < locks.length; i++) {
            locks[i] = new ReentrantLock();
        }
    }

    private ItemLocks() {
    }

    private static ReentrantLock lockOf(String key) {
        return locks[key.hashCode() & (locks.length - 1)];
    }

    static void lock(String key) {
        lockOf(key).lock();
    }

    static void unlock(String key) {
        lockOf(key).unlock();
    }
}
