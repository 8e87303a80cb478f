package com.soldanor.init;

/**
 * The JVM's system properties that the main configuration sets.
 */
public final class SystemConfig {

    private SystemConfig() {
    }

    /**
     * Sets the system property of the given name to the main configuration's setting of that name, if any.
     */
    public static void apply(String key) {
        String value = Configuration.getSetting(key);
        if (value != null) {
            System.setProperty(key, value);
        }
    }
}
