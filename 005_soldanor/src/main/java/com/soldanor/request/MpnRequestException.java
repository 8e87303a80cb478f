package com.soldanor.request;

/**
 * An MPN request refused, with the error code told to the client (see
 * {@link com.soldanor.protocol.ErrorCodes}).
 */
public class MpnRequestException extends Exception {

    private final int code;

    public MpnRequestException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
