package com.soldanor.diff;

/**
 * The tags that make the diff code's loops stop early or run a task twice; none is set.
 */
final class SessionUtils {
    private SessionUtils() {
    }

    static String current() {
        return null;
    }

    static String label() {
        return null;
    }

    static String threadId() {
        return null;
    }
}
