package com.soldanor.init;

/**
 * A configuration key that is missing or holds a wrong value.
 */
public class ConfigKeyException extends BaseException {

    public ConfigKeyException(String message) {
        super(message);
    }
}
