/*
 * A cleanup entry that also records its owner and a second CleanupListener; notifyListener hands
 * the entry to that second listener, not to the cleanupListener passed to the base constructor.
 */
package com.soldanor.i.w;

import com.soldanor.reflect.CleanupRef;

class OwnedCleanupEntry extends CleanupEntry {
    final com.soldanor.i.p.CleanupListener listener;
    final CleanupEntryOwner owner;


    OwnedCleanupEntry(CleanupEntryOwner owner, CleanupRef cleanupRef, com.soldanor.i.p.CleanupListener cleanupListener, com.soldanor.i.ClientListener clientListener, com.soldanor.i.p.CleanupListener listener) {
        super(cleanupRef, cleanupListener, clientListener);
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void notifyListener() {
        this.listener.onEntry(this);
    }

    @Override
    protected int I() {
        // Fixed at 0 for every owned entry.
        return 0;
    }
}
