package com.soldanor.subscription2.errors;

/**
 * A subscription request lacks or misuses one of its parameters.
 */
public class RequestException extends TableException {

    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }
}
