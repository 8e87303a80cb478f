package com.soldanor.buffer;

/**
 * The operations of a delta, and NONE before the first.
 */
enum DiffOperation {
    NONE, COPY, ADD, DEL
}
