package com.soldanor.subscription2.errors;

/**
 * A subscribed table cannot be made or bound as its request asks.
 */
public class TableException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TableException(String message) {
        super(message);
    }
}
