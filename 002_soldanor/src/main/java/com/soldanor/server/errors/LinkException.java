package com.soldanor.server.errors;

/**
 * A session that cannot be bound: its client link failed.
 */
public class LinkException extends Exception {

    public LinkException(String message) {
        super(message);
    }
}
