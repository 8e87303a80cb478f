package com.soldanor.init;

/**
 * Reads the numbers among the server's tuning switches.
 */
public final class Ints {
    private Ints() {
    }

    /**
     * The switch as a number; the default when it is not set or not a number.
     */
    public static int parseOrDefault(String property, int defaultValue) {
        return Config.getInt(property, defaultValue);
    }
}
