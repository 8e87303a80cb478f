package com.soldanor.common.metadata;

/**
 * A limit of the metadata adapter was reached.
 */
public class LimitException extends Exception {

    private static final long serialVersionUID = 1L;

    public LimitException(String message) {
        super(message);
    }
}
