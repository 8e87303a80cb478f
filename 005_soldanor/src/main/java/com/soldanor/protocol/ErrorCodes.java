package com.soldanor.protocol;

/**
 * The error codes that a refused MPN request tells the client; those of its items and schema are the
 * ones of a refused subscription.
 */
public final class ErrorCodes {

    public static final int MPN_UNAVAILABLE = 1;
    public static final int INVALID_PLATFORM = 2;
    public static final int APPLICATION_NOT_ENABLED = 3;
    public static final int INVALID_TABLE = 4;
    public static final int EMPTY_TRIGGER = 5;
    public static final int INVALID_FORMAT = 6;
    public static final int VALUE_TOO_LONG = 7;
    public static final int INVALID_PLACEHOLDER = 8;
    public static final int ITEMS_ERROR = com.soldanor.subscription2.ErrorCodes.ITEMS_ERROR;
    public static final int SCHEMA_ERROR = com.soldanor.subscription2.ErrorCodes.SCHEMA_ERROR;

    private ErrorCodes() {
    }
}
