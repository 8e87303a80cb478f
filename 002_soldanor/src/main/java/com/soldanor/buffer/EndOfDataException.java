package com.soldanor.buffer;

/**
 * A delta has no more operations.
 */
class EndOfDataException extends Exception {

    private static final long serialVersionUID = 1L;
}
