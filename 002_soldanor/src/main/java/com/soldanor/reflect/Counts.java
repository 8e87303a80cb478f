package com.soldanor.reflect;

/**
 * Checks and converts the byte counts of the output channels.
 */
public final class Counts {

    private Counts() {
    }

    /**
     * @return the size as a buffer size, see {@link Units#toBytes(long)}
     */
    public static int toInt(long size) {
        return Units.toBytes(size);
    }

    public static long checkedTotal(long total) {
        assert total >= 0;
        return total;
    }

    public static long checkedCount(long count) {
        assert count >= 0;
        return count;
    }
}
