package com.soldanor.init;

/**
 * Thrown when the configuration cannot be read or holds a wrong value.
 */
public class ConfigException extends BaseException {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(Throwable cause) {
        super(cause);
    }
}
