package com.soldanor.subscription2.exceptions;

import com.soldanor.subscription2.errors.SubscriptionException;

/**
 * A subscription request lacks a field that its mode needs; the code is sent to the client (subscription2.ErrorCodes).
 */
public class MissingFieldException extends SubscriptionException {

    private static final long serialVersionUID = 1L;

    public MissingFieldException(String message, int code) {
        super(message, code);
    }
}
