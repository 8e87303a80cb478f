/*
 * Passes the TLS helpers' log calls straight to the server's ProxyLogger, one call per method, at
 * the same level and with the same message.
 */
package com.soldanor.security;

import com.soldanor.init.ProxyLogger;
import com.soldanor.utils.tls.GenericLogger;

/**
 * The server's log, for the TLS helpers.
 */
public class LogAdapter implements GenericLogger {
    private final ProxyLogger logger;

    /**
     * The logger is kept as given; a null one makes every later call fail with
     * NullPointerException.
     */
    public LogAdapter(ProxyLogger logger) {
        this.logger = logger;
    }

    public ProxyLogger getLogger() {
        return logger;
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public void debug(String message) {
        logger.debug(message);
    }

    @Override
    public void debug(String message, Throwable t) {
        logger.debug(message, t);
    }

    @Override
    public void info(String message) {
        logger.info(message);
    }

    @Override
    public void warn(String message) {
        logger.warn(message);
    }
}
