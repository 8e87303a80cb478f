package com.soldanor.mpndb;

import com.soldanor.init.BaseException;

/**
 * {@link ConfigException} is thrown when a configuration cannot be loaded.
 */
public class ConfigException extends BaseException {

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
