package com.soldanor.util.io;

/**
 * Where a subscription's buffers report what they drop, one line at a time.
 */
public interface Sink {
    void write(String line);
}
