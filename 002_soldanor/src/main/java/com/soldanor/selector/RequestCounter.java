package com.soldanor.selector;

/**
 * Counts the traffic of a request on a connection; the static methods take a null counter as none.
 */
public class RequestCounter {
    /** The bytes read and written. */
    public long bytes;
    /** The reads and writes done (handshake steps included). */
    public int operations;
    /** The reads served by data already buffered. */
    public int reused;
    /** The bytes that the last write was to send. */
    public int expected;

    public static void addBytes(RequestCounter counter, long bytes) {
        if (counter != null) {
            counter.bytes += bytes;
        }
    }

    public static void addTransferred(RequestCounter counter, long bytes) {
        addBytes(counter, bytes);
    }

    public static void increment(RequestCounter counter) {
        if (counter != null) {
            counter.operations++;
        }
    }

    public static void countReuse(RequestCounter counter) {
        if (counter != null) {
            counter.reused++;
        }
    }

    public void expect(int size) {
        expected = size;
    }
}
