package com.soldanor.reflect;

import java.util.concurrent.TimeUnit;

/**
 * Converts between milliseconds and the clock's own unit, the nanoseconds of
 * {@link System#nanoTime()}.
 */
public final class Clock {

    private Clock() {
    }

    public static long fromMillis(long millis) {
        return TimeUnit.MILLISECONDS.toNanos(millis);
    }

    public static long toMillis(long time) {
        return TimeUnit.NANOSECONDS.toMillis(time);
    }

    /**
     * @return the time from <code>since</code> to <code>time</code>, in the clock's unit
     */
    public static long elapsed(long time, long since) {
        return time - since;
    }

    /**
     * @return the time in milliseconds, held to the range of int (i.w.ThrottleSettings' timeouts)
     */
    public static int toIntMillis(long time) {
        return (int) Math.min(toMillis(time), Integer.MAX_VALUE);
    }

    /**
     * @return whether the time is a limit: {@link Long#MAX_VALUE} is none (util.Timeouts.maxIdleFor)
     */
    public static boolean isFinite(long time) {
        return time != Long.MAX_VALUE;
    }
}
