package com.soldanor.init;

/**
 * A configuration file that cannot be parsed.
 */
public class ConfigParseException extends BaseException {

    public ConfigParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
