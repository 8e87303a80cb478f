package com.soldanor.init;

/**
 * Reads the switches of the configuration.
 */
public final class Flags {

    private Flags() {
    }

    /** The switch under the key (or the other key), or the default when neither is set. */
    public static boolean check(String key, String altKey, boolean defaultValue) {
        return Config.getBoolean(key, altKey, defaultValue);
    }
}
