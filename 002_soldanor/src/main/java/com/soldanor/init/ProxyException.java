/*
 * A checked exception that carries only its message; its serial form is fixed.
 */
package com.soldanor.init;

/**
 * A setting is missing.
 */
public class ProxyException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProxyException(String message) {
        super(message);
    }
}
