/*
 * Logger that discards everything. Every level check answers false, every log method has an empty
 * body, and isSuppressed answers true. createLogger and getChild both return this same instance,
 * so one object can stand for any number of named or child loggers without allocating.
 */
package com.soldanor.logging2;

import com.soldanor.init.Platform;
import com.soldanor.init.ProxyLogger;

public class NoOpLogger extends ProxyLogger {

    @Override
    public ProxyLogger createLogger(String name) {
        // The name is ignored; every requested logger is this instance.
        return this;
    }
	
	@Override
	public Platform getChild(String category) {
	    return createLogger(category);
	}

    @Override
    public boolean isWarnEnabled() {
        // All six level checks return false, so callers that guard on them never build messages.
        return false;
    }
    @Override
    public void fatal(String message) {
    }
    @Override
    public boolean isTraceEnabled() {
        return false;
    }
    @Override
    public void fatal(String message, Throwable t) {
    }
    @Override
    public boolean isErrorEnabled() {
        return false;
    }
    @Override
    public void warn(String message, Throwable t) {
    }
    @Override
    public void fatal(String format, Object... args) {
    }
    @Override
    public void info(String message) {
    }
    @Override
    public void warn(String format, Object... args) {
    }
    @Override
    public void info(String message, Throwable t) {
    }
    @Override
    public void error(String format, Object... args) {
    }
    @Override
    public boolean isInfoEnabled() {
        return false;
    }
    @Override
    public void warn(String message) {
    }
    @Override
    public void error(String message, Throwable t) {
    }
    @Override
    public void info(String format, Object... args) {
    }
    @Override
    public void debug(String message) {
    }
    @Override
    public void trace(String message, Throwable t) {
    }
    @Override
    public boolean isDebugEnabled() {
        return false;
    }
    @Override
    public void debug(String format, Object... args) {
    }
    @Override
    public void debug(String message, Throwable t) {
    }
    @Override
    public boolean isFatalEnabled() {
        return false;
    }
    @Override
    public void trace(String message) {
    }
    @Override
    public void trace(String format, Object... args) {
    }
    @Override
    public boolean isSuppressed() {
        // Always true, in line with the all-false level checks.
        return true;
    }   
    @Override
    public void error(String message) {
    }
}
