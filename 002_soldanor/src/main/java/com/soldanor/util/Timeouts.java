package com.soldanor.util;

/**
 * The timeouts derived from a client's keepalive.
 */
public class Timeouts {

    private Timeouts() {
    }

    /**
     * @return how long a client with the given keepalive may stay silent: two keepalives, so that one
     *         may be missed; no limit without keepalive
     */
    public static long maxIdleFor(long keepaliveMillis) {
        return keepaliveMillis > 0L ? 2L * keepaliveMillis : Long.MAX_VALUE;
    }
}
