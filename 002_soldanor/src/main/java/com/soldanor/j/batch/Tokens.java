package com.soldanor.j.batch;

/**
 * Fixed byte sequences of the encoded lines.
 */
final class Tokens {

    /** Ends every line. */
    static final String LINE_END = "\r\n";

    private Tokens() {
    }
}
