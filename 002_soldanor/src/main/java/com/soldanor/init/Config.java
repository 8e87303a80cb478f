package com.soldanor.init;

import java.io.File;

/**
 * Reads the server's tuning switches from the JVM system properties. A switch may have a second,
 * older name, read when the first is not set; an empty name is never read.
 */
public class Config {

    private static String read(String key, String altKey) {
        String value = key == null || key.isEmpty() ? null : System.getProperty(key);
        if (value == null && altKey != null && !altKey.isEmpty()) {
            value = System.getProperty(altKey);
        }
        return value == null ? null : value.trim();
    }

    public static boolean getBoolean(String key, String altKey, boolean defaultValue) {
        String value = read(key, altKey);
        return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    public static int getInt(String key, int defaultValue) {
        String value = read(key, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue) {
        String value = read(key, null);
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static File getFile(String key, File defaultValue) {
        String value = read(key, null);
        return value == null || value.isEmpty() ? defaultValue : new File(value);
    }
}
