package com.soldanor.y;

/**
 * The request that i.w.MaxFrequencyAction applies to a session's items: its maximum frequency (T, null for
 * none) and whether the session is kept alive once its last item is gone (k). Nothing in the program makes
 * one.
 */
public class r {
    public final Long T;
    public final boolean k;

    public r(Long T, boolean k) {
        this.T = T;
        this.k = k;
    }
}
