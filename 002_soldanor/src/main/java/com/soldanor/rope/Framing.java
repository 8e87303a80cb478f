package com.soldanor.rope;

/**
 * The header of a chunk: a flags byte (first chunk, last chunk, sizes encoded) followed by the
 * payload length as an unsigned base-128 varint (seven bits a byte, the lowest first, the high bit
 * set on every byte but the last).
 */
final class Framing {

    static final int FIRST = 1;
    static final int LAST = 2;
    static final int SIZED = 4;

    private Framing() {
    }

    static int headerLength(int length) {
        int size = 1;
        do {
            size++;
            length >>>= 7;
        } while (length != 0);
        return size;
    }

    /**
     * Writes the header of a chunk of {@code length} bytes at the start of {@code buffer}.
     */
    static void writeHeader(byte[] buffer, int length, boolean first, boolean last, boolean sized) {
        buffer[0] = (byte) ((first ? FIRST : 0) | (last ? LAST : 0) | (sized ? SIZED : 0));
        int i = 1;
        while ((length & ~0x7F) != 0) {
            buffer[i++] = (byte) ((length & 0x7F) | 0x80);
            length >>>= 7;
        }
        buffer[i] = (byte) length;
    }
}
