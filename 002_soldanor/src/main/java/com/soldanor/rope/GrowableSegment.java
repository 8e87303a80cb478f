package com.soldanor.rope;

/**
 * A segment with room at its end, filled by copying the head of other segments.
 */
final class GrowableSegment extends Flags {

    GrowableSegment(int capacity) {
        super(new byte[capacity], 0, 0);
    }

    int freeSpace() {
        return array.length - end;
    }

    /**
     * Moves as many bytes as there is room for from the head of {@code source} to the end of this
     * segment.
     *
     * @return the number of bytes moved
     */
    int absorb(Flags source) {
        int moved = Math.min(freeSpace(), source.getLength());
        System.arraycopy(source.array, source.offset, array, end, moved);
        end += moved;
        source.offset += moved;
        return moved;
    }

    /**
     * Empties the segment, to fill it again.
     */
    void reset() {
        offset = 0;
        end = 0;
    }

    /**
     * @return a copy of the first {@code len} bytes, since this array is written again
     */
    @Override
    public ByteSequence splitHead(int len) {
        assert len <= getLength();
        byte[] head = new byte[len];
        System.arraycopy(array, offset, head, 0, len);
        offset += len;
        return new ArraySegment(head, null);
    }
}
