package com.soldanor.interfaces.metadata;

/**
 * Refusal of an Item Group: it cannot be resolved into Items.
 */
public class ItemsException extends Exception {

    public ItemsException(String msg) {
        super(msg);
    }
}
