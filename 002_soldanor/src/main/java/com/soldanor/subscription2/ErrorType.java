package com.soldanor.subscription2;

/**
 * The kinds of error that a request's answer reports to the client, with their codes on the wire.
 */
public enum ErrorType {
    /** The data or metadata provider refused or failed. */
    PROVIDER(1);

    public final int code;

    ErrorType(int code) {
        this.code = code;
    }

    public ErrorType get() {
        return this;
    }
}
