package com.soldanor.reflect;

/**
 * Converts between the long lengths of the streams and the int sizes of the byte buffers.
 */
public final class Units {

    private Units() {
    }

    public static int toBytes(long length) {
        return (int) Math.min(length, Integer.MAX_VALUE);
    }

    public static long fromBytes(int bytes) {
        return bytes;
    }
}
