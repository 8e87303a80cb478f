package com.soldanor.rope;

/**
 * Counts the bytes that a chunked write adds to the content: the chunk headers.
 */
interface Handler {

    void add(int bytes);
}
