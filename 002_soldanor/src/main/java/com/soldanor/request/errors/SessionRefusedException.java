package com.soldanor.request.errors;

import com.soldanor.request.CloseCause;

/**
 * A session that the server refuses, with the code of the cause it is closed with.
 */
public class SessionRefusedException extends Exception {

    private final int code;

    public SessionRefusedException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * @return the cause the refused session is closed with
     */
    public CloseCause getCloseCause() {
        return CloseCause.forCode(code).withDetails(getMessage(), code);
    }
}
