package com.soldanor.session;

/**
 * The session layer's default that i.w.ThrottleSettings adds to a stream's maximum length when i.w.StreamLimits
 * sets none (rd.m.n).
 * No first-commit line sets it: 0.
 */
public final class rd {
    public static final rd m = new rd();

    public final long n = 0L;

    private rd() {
    }
}
