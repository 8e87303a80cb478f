/*
 * Declares the logger a plug-in writes through. Each of six levels (debug, error, info, trace,
 * warn and fatal) takes a plain message, a message with a throwable, or a format with an argument
 * array, and has an enabled check.
 */
package com.soldanor.kext;

/**
 * The logger that the server hands to a KEXT plug-in.
 */
public interface KextLogger {

    void debug(String msg);
    void debug(String msg, Throwable t);
    void debug(String format, Object[] arguments);
    boolean isDebugEnabled();
    void error(String msg);
    void error(String msg, Throwable t);
    void error(String format, Object[] arguments);
    /**
     * Only error, info and warn have a soft variant, which pairs a format string with a throwable
     * instead of an argument array.
     */
    void softError(String format, Throwable t);
    boolean isErrorEnabled();
    void info(String msg);
    void info(String msg, Throwable t);
    void info(String format, Object[] arguments);
    void softInfo(String format, Throwable t);
    boolean isInfoEnabled();
    void trace(String msg);
    void trace(String msg, Throwable t);
    void trace(String format, Object[] arguments);
    boolean isTraceEnabled();
    void warn(String msg);
    void warn(String msg, Throwable t);
    void warn(String format, Object[] arguments);
    void softWarn(String format, Throwable t);
    boolean isWarnEnabled();
    void fatal(String msg);
    void fatal(String msg, Throwable t);
    void fatal(String format, Object[] arguments);
    boolean isFatalEnabled();
}
