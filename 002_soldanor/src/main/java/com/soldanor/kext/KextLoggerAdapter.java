/*
 * Adapts a ProxyLogger to the KextLogger interface by passing each log call and each level check
 * unchanged to the wrapped logger. Instances are built through the package-visible constructor
 * that takes a KextEmptyHolder, whose value is ignored. getDelegate hands the wrapped logger back
 * to code that needs the internal type.
 */
package com.soldanor.kext;

import com.soldanor.init.ProxyLogger;

/**
 * Exposes an internal logger as a {@link KextLogger}.
 */
class KextLoggerAdapter implements KextLogger {

    /**
     * The wrapped logger is set at construction and read by every method; none of them replaces
     * it.
     */
    private final ProxyLogger delegate;
    
    private KextLoggerAdapter(ProxyLogger delegate) {
        this.delegate = delegate;
    }

    /**
     * The holder argument only tells this constructor apart from the private one and is never
     * read, so null is accepted.
     */
    KextLoggerAdapter(ProxyLogger delegate, KextEmptyHolder unused) {
        this(delegate);
    }
    
    /**
     * Lets package code unwrap an adapter back to the ProxyLogger it forwards to, as the
     * multiplexer factory does.
     */
    ProxyLogger getDelegate() {
        return this.delegate;
    }
    
    public void debug(String msg) {
        this.delegate.debug(msg);
    }

    public void debug(String msg, Throwable t) {
        this.delegate.debug(msg, t);
    }

    /**
     * The format string and argument array pass through as given; placeholder expansion is left to
     * the delegate.
     */
    public void debug(String format, Object[] arguments) {
        this.delegate.debug(format, arguments);
    }

    /**
     * Level checks ask the delegate on each call rather than caching its answer.
     */
    public boolean isDebugEnabled() {
        return this.delegate.isDebugEnabled();
    }

    public void error(String msg) {
        this.delegate.error(msg);
    }

    public void error(String msg, Throwable t) {
        this.delegate.error(msg, t);
    }

    public void error(String format, Object[] arguments) {
        this.delegate.error(format, arguments);
    }

    /**
     * The soft variants take a format string with a Throwable and forward both to the matching
     * soft method of the delegate.
     */
    public void softError(String format, Throwable t) {
        this.delegate.softError(format, t);
    }

    public boolean isErrorEnabled() {
        return this.delegate.isErrorEnabled();
    }

    public void info(String msg) {
        this.delegate.info(msg);
    }

    public void info(String msg, Throwable t) {
        this.delegate.info(msg, t);
    }

    public void info(String format, Object[] arguments) {
        this.delegate.info(format, arguments);
    }

    public void softInfo(String format, Throwable t) {
        this.delegate.softInfo(format, t);
    }

    public boolean isInfoEnabled() {
        return this.delegate.isInfoEnabled();
    }

    public void trace(String msg) {
        this.delegate.trace(msg);
    }

    public void trace(String msg, Throwable t) {
        this.delegate.trace(msg, t);
    }

    public void trace(String format, Object[] arguments) {
        this.delegate.trace(format, arguments);
    }

    public boolean isTraceEnabled() {
        return this.delegate.isTraceEnabled();
    }

    public void warn(String msg) {
        this.delegate.warn(msg);
    }

    public void warn(String msg, Throwable t) {
        this.delegate.warn(msg, t);
    }

    public void warn(String format, Object[] arguments) {
        this.delegate.warn(format, arguments);
    }

    public void softWarn(String format, Throwable t) {
        this.delegate.softWarn(format, t);
    }

    public boolean isWarnEnabled() {
        return this.delegate.isWarnEnabled();
    }

    public void fatal(String msg) {
        this.delegate.fatal(msg);
    }

    public void fatal(String msg, Throwable t) {
        this.delegate.fatal(msg, t);
    }

    public void fatal(String format, Object[] arguments) {
        this.delegate.fatal(format, arguments);
    }

    public boolean isFatalEnabled() {
        return this.delegate.isFatalEnabled();
    }
}
