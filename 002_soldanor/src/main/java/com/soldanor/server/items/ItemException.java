package com.soldanor.server.items;

/**
 * An item cannot be opened or closed.
 */
public class ItemException extends Exception {

    private static final long serialVersionUID = 1L;

    public ItemException(String message) {
        super(message);
    }
}
