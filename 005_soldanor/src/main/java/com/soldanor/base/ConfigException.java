package com.soldanor.base;

/**
 * A wrong or unreadable configuration of a part of the server: an {@link com.soldanor.init.ConfigException}
 * that may carry its cause.
 */
public class ConfigException extends com.soldanor.init.ConfigException {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
