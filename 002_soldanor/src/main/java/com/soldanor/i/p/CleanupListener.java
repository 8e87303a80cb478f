package com.soldanor.i.p;

import com.soldanor.i.w.CleanupEntry;

/**
 * The listener that a {@link com.soldanor.i.w.OwnedCleanupEntry} hands itself to.
 */
public interface CleanupListener {
    void onEntry(CleanupEntry entry);
}
