package com.soldanor.init;

/**
 * A diagnostic logger: its plain writes go out at the debug level, and it is enabled when that
 * level is.
 */
public class DiagnosticLogger extends ProxyLogger {

    private DiagnosticLogger(String category) {
        super(category);
    }

    public static DiagnosticLogger getLogger(String prefix, String category, String subCategory) {
        return new DiagnosticLogger(categoryOf(prefix, category, subCategory));
    }

    public boolean isEnabled() {
        return isDebugEnabled();
    }

    public boolean isMuted() {
        return !isEnabled();
    }

    public void write(String message) {
        debug(message);
    }

    public void writeError(String message, Throwable t) {
        debug(message, t);
    }

    /** Summaries go out at the info level. */
    public void writeSummary(String message) {
        info(message);
    }
}
