package com.soldanor.session;

/**
 * The session layer's default that i.w.c adds to a stream's maximum length when fq sets none (rd.m.n).
 * No first-commit line sets it: 0.
 */
public final class rd {
    public static final rd m = new rd();

    public final long n = 0L;

    private rd() {
    }
}
