package com.soldanor.utils.tls;

/**
 * The logging calls of the TLS helpers, so that each user can hand in its own logger.
 */
public interface GenericLogger {

    public boolean isDebugEnabled();

    public void debug(String message);

    public void debug(String message, Throwable t);

    public void info(String message);

    public void warn(String message);
}
