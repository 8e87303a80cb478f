package com.soldanor.i.w;

import com.soldanor.reflect.CleanupRef;

/**
 * The base of {@link b}: what b's constructor hands it, and the two members b implements. No other
 * first-commit line names it.
 */
public abstract class l {
    final CleanupRef ref;
    final com.soldanor.i.p.b cleanupListener;
    final com.soldanor.i.l clientListener;

    l(CleanupRef ref, com.soldanor.i.p.b cleanupListener, com.soldanor.i.l clientListener) {
        this.ref = ref;
        this.cleanupListener = cleanupListener;
        this.clientListener = clientListener;
    }

    public abstract void k();

    protected abstract int I();
}
