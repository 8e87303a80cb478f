package com.soldanor.session;

/**
 * The session layer's default that i.w.ThrottleSettings adds to a stream's maximum length when
 * i.w.StreamLimits sets none (SessionDefaults.INSTANCE.maxLengthDelay). Nothing sets it: 0.
 */
public final class SessionDefaults {
    public static final SessionDefaults INSTANCE = new SessionDefaults();

    public final long maxLengthDelay = 0L;

    private SessionDefaults() {
    }
}
