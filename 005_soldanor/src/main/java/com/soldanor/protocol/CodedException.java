package com.soldanor.protocol;

import com.soldanor.errors.ErrorCode;

/**
 * A failed request, with its error code.
 */
public class CodedException extends Exception {

    private final ErrorCode code;

    public CodedException(String message, ErrorCode code) {
        super(message);
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
