package com.soldanor.rope;

/**
 * A segment over an array that is not written any more.
 */
public final class ArraySegment extends Flags {

    static final ArraySegment EMPTY = new ArraySegment(new byte[0], null);

    ArraySegment(byte[] data, AccessTag tag) {
        this(data, 0, data.length);
    }

    ArraySegment(byte[] data, int offset, int end) {
        super(data, offset, end);
    }
}
