/*
 * Names the integer codes sent to a client when a subscription request is refused, one constant
 * each, numbered consecutively from 17 through 29.
 */
package com.soldanor.subscription2;

/**
 * The codes with which a subscription request is refused, as the client receives them.
 */
public final class ErrorCodes {
    public static final int RAW_NOT_ALLOWED = 17;
    public static final int ITEMS_ERROR = 18;
    public static final int SCHEMA_ITEMS_ERROR = 19;
    public static final int SCHEMA_ERROR = 20;
    public static final int MODE_NOT_ALLOWED = 21;
    public static final int FILTER_NOT_ALLOWED = 22;
    public static final int UNFILTERED_NOT_ALLOWED = 23;
    public static final int UNFILTERED_LIMITED = 24;
    public static final int KEY_FIELD_MISSING = 25;
    public static final int COMMAND_FIELD_MISSING = 26;
    public static final int SCHEMA_NOT_FOUND = 27;
    public static final int MODE_MISMATCH = 28;
    public static final int CONFLICT = 29;

    /**
     * The private constructor keeps the class from being instantiated, so only its constants are
     * used.
     */
    private ErrorCodes() {
    }
}
