package com.soldanor.subscription2.exceptions;

import com.soldanor.subscription2.errors.SubscriptionException;

/**
 * A subscription request is refused by the metadata adapter; the code is sent to the client (subscription2.ErrorCodes).
 */
public class RefusedException extends SubscriptionException {

    private static final long serialVersionUID = 1L;

    public RefusedException(String message, int code) {
        super(message, code);
    }
}
