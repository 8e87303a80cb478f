/*
 * Logger wrapper that forwards each level check and log call to a delegate ProxyLogger unless the
 * subclass reports suppression. Every method asks isSuppressed anew on each call, so a subclass
 * whose answer changes takes effect at once. While suppressed, log calls do nothing and level
 * checks return false. Child loggers are not created: createLogger and getChild lead back to this
 * same instance.
 */
package com.soldanor.logging2;

import com.soldanor.init.Platform;
import com.soldanor.init.ProxyLogger;

public abstract class FilteredLogger extends ProxyLogger {

    /**
     * Receives every call that passes the suppression check; it is never replaced after
     * construction.
     */
    private final ProxyLogger delegate;
    
    public FilteredLogger(ProxyLogger delegate) {
        this.delegate = delegate;
    }

    // When true, nothing is forwarded to the delegate
    @Override
    public abstract boolean isSuppressed();

    @Override
    public ProxyLogger createLogger(String name) {
        // With assertions on this throws AssertionError. Otherwise every name gets this same
        // filtered logger back, not a separate child.
        assert false;
        return this;
    }

    @Override
    public Platform getChild(String category) {
        // Goes through createLogger, so it shares that method's assertion and same-instance
        // result.
        return createLogger(category);
    }

    @Override
    public boolean isWarnEnabled() {
        // While suppressed this answers false without asking the delegate, so callers that guard
        // on it skip building warn messages.
        if (!isSuppressed()) {
            return delegate.isWarnEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void fatal(String message) {
        // Suppression drops the message outright; nothing is queued for later.
        if (!isSuppressed()) {
            delegate.fatal(message);
        }
    }

    @Override
    public boolean isTraceEnabled() {
        if (!isSuppressed()) {
            return delegate.isTraceEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void fatal(String message, Throwable t) {
        // The throwable is forwarded as the same object, with no wrapping.
        if (!isSuppressed()) {
            delegate.fatal(message, t);
        }
    }

    @Override
    public boolean isErrorEnabled() {
        if (!isSuppressed()) {
            return delegate.isErrorEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void warn(String message, Throwable t) {
        if (!isSuppressed()) {
            delegate.warn(message, t);
        }
    }

    /**
     * The varargs array reaches the delegate unchanged, so any formatting happens there.
     */
    @Override
    public void fatal(String format, Object... args) {
        if (!isSuppressed()) {
            delegate.fatal(format, args);
        }
    }

    @Override
    public void info(String message) {
        if (!isSuppressed()) {
            delegate.info(message);
        }
    }

    @Override
    public void warn(String format, Object... args) {
        if (!isSuppressed()) {
            delegate.warn(format, args);
        }
    }

    @Override
    public void info(String message, Throwable t) {
        if (!isSuppressed()) {
            delegate.info(message, t);
        }
    }

    @Override
    public void error(String format, Object... args) {
        if (!isSuppressed()) {
            delegate.error(format, args);
        }
    }

    @Override
    public boolean isInfoEnabled() {
        // Same pattern as the other level checks: false while suppressed, otherwise whatever the
        // delegate reports.
        if (!isSuppressed()) {
            return delegate.isInfoEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void warn(String message) {
        if (!isSuppressed()) {
            delegate.warn(message);
        }
    }

    @Override
    public void error(String message, Throwable t) {
        if (!isSuppressed()) {
            delegate.error(message, t);
        }
    }

    @Override
    public void info(String format, Object... args) {
        // With suppression off, this logger adds nothing of its own; output is exactly the
        // delegate's.
        if (!isSuppressed()) {
            delegate.info(format, args);
        }
    }

    @Override
    public void debug(String message) {
        if (!isSuppressed()) {
            delegate.debug(message);
        }
    }

    @Override
    public void trace(String message, Throwable t) {
        if (!isSuppressed()) {
            delegate.trace(message, t);
        }
    }

    @Override
    public boolean isDebugEnabled() {
        // A true result still depends on the delegate, so an enabled debug level needs both no
        // suppression and a delegate that allows it.
        if (!isSuppressed()) {
            return delegate.isDebugEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void debug(String format, Object... args) {
        if (!isSuppressed()) {
            delegate.debug(format, args);
        }
    }

    @Override
    public void debug(String message, Throwable t) {
        if (!isSuppressed()) {
            delegate.debug(message, t);
        }
    }

    @Override
    public boolean isFatalEnabled() {
        if (!isSuppressed()) {
            return delegate.isFatalEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void trace(String message) {
        if (!isSuppressed()) {
            delegate.trace(message);
        }
    }

    @Override
    public void trace(String format, Object... args) {
        if (!isSuppressed()) {
            delegate.trace(format, args);
        }
    }

    @Override
    public void error(String message) {
        // Like the other log methods, nothing reaches the delegate while suppressed.
        if (!isSuppressed()) {
            delegate.error(message);
        }
    }
}
