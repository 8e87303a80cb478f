package com.soldanor.errors;

/**
 * The error codes of a failed request.
 */
public enum ErrorCode {
    TIMED_OUT
}
