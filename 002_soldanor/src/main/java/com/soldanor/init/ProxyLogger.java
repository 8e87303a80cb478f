package com.soldanor.init;

import org.slf4j.LoggerFactory;

/**
 * The server's logger: writes through slf4j (logback) under a category name. Subclasses that
 * override every write and check method may be built with no category.
 */
public class ProxyLogger extends Platform implements ParseReporter {

    private final org.slf4j.Logger log;

    public ProxyLogger() {
        this((org.slf4j.Logger) null);
    }

    protected ProxyLogger(String category) {
        this(LoggerFactory.getLogger(category));
    }

    private ProxyLogger(org.slf4j.Logger log) {
        this.log = log;
    }

    /**
     * Returns the logger of a category.
     */
    public static ProxyLogger getLogger(String category) {
        return new ProxyLogger(category);
    }

    /**
     * Returns the logger of a category given in parts, joined with dots; empty parts are left out.
     */
    protected static String categoryOf(String... parts) {
        StringBuilder category = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                category.append(category.length() == 0 ? "" : ".").append(part);
            }
        }
        return category.toString();
    }

    /**
     * Returns the logger of a sub-category of this one.
     */
    public ProxyLogger createLogger(String name) {
        return new ProxyLogger(log.getName() + "." + name);
    }

    public Platform getChild(String category) {
        return createLogger(category);
    }

    /**
     * True when nothing is to be written.
     */
    public boolean isSuppressed() {
        return false;
    }

    protected String getName() {
        return log.getName();
    }

    public boolean isTraceEnabled() {
        return log.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return log.isWarnEnabled();
    }

    public boolean isErrorEnabled() {
        return log.isErrorEnabled();
    }

    public boolean isFatalEnabled() {
        return log.isErrorEnabled();
    }

    public void trace(String message) {
        log.trace(message);
    }

    public void trace(String message, Throwable t) {
        log.trace(message, t);
    }

    public void trace(String format, Object... args) {
        log.trace(format, args);
    }

    public void debug(String message) {
        log.debug(message);
    }

    public void debug(String message, Throwable t) {
        log.debug(message, t);
    }

    public void debug(String format, Object... args) {
        log.debug(format, args);
    }

    public void info(String message) {
        log.info(message);
    }

    public void info(String message, Throwable t) {
        log.info(message, t);
    }

    public void info(String format, Object... args) {
        log.info(format, args);
    }

    public void warn(String message) {
        log.warn(message);
    }

    public void warn(String message, Throwable t) {
        log.warn(message, t);
    }

    public void warn(String format, Object... args) {
        log.warn(format, args);
    }

    public void error(String message) {
        log.error(message);
    }

    public void error(String message, Throwable t) {
        log.error(message, t);
    }

    public void error(String format, Object... args) {
        log.error(format, args);
    }

    /** Fatal events are written at the error level, the highest that slf4j has. */
    public void fatal(String message) {
        log.error(message);
    }

    public void fatal(String message, Throwable t) {
        log.error(message, t);
    }

    public void fatal(String format, Object... args) {
        log.error(format, args);
    }

    /** Soft variants write the cause's description without its stack trace. */
    public void softError(String message, Throwable t) {
        error(message + ": " + t);
    }

    public void softWarn(String message, Throwable t) {
        warn(message + ": " + t);
    }

    public void softInfo(String message, Throwable t) {
        info(message + ": " + t);
    }
}
