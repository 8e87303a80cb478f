package com.soldanor.subscription2.exceptions;

import com.soldanor.subscription2.errors.SubscriptionException;

/**
 * A subscription request is refused by the client's limits; the code is sent to the client (subscription2.ErrorCodes).
 */
public class ClientException extends SubscriptionException {

    private static final long serialVersionUID = 1L;

    public ClientException(String message, int code) {
        super(message, code);
    }
}
