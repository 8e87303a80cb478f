package com.soldanor.i.w;

import com.soldanor.reflect.CleanupRef;

/**
 * The base of {@link OwnedCleanupEntry}: what its constructor hands it, and the two members it implements.
 */
public abstract class CleanupEntry {
    final CleanupRef ref;
    final com.soldanor.i.p.CleanupListener cleanupListener;
    final com.soldanor.i.ClientListener clientListener;

    CleanupEntry(CleanupRef ref, com.soldanor.i.p.CleanupListener cleanupListener, com.soldanor.i.ClientListener clientListener) {
        this.ref = ref;
        this.cleanupListener = cleanupListener;
        this.clientListener = clientListener;
    }

    public abstract void notifyListener();

    protected abstract int I();
}
