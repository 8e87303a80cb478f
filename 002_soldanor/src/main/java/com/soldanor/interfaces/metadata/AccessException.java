package com.soldanor.interfaces.metadata;

/**
 * Refusal of a user's credentials or of a user's access.
 */
public class AccessException extends Exception {

    public AccessException(String msg) {
        super(msg);
    }
}
