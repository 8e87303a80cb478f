package com.soldanor.reflect;

/**
 * Something whose state is written to the log: {@link #describe()} tells it in one line.
 */
public interface LogSink {

    String describe();

    /**
     * The text of a version, or null for none.
     */
    static String toVersionString(Object version) {
        return version == null ? null : version.toString();
    }
}
