package com.soldanor.init;

/**
 * A setting has a wrong value.
 */
public class SettingsException extends Exception {
    private static final long serialVersionUID = 1L;

    public SettingsException(String message) {
        super(message);
    }
}
