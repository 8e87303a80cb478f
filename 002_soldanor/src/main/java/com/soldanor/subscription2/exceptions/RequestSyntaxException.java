/*
 * Signals wrong request syntax, adding only a distinct type that handlers can tell from other
 * malformed requests.
 */
package com.soldanor.subscription2.exceptions;

import com.soldanor.subscription2.errors.MalformedRequestException;

/**
 * A subscription request's syntax is wrong.
 */
public class RequestSyntaxException extends MalformedRequestException {

    private static final long serialVersionUID = 1L;

    public RequestSyntaxException(String message) {
        super(message);
    }
}
