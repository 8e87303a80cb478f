package com.soldanor.rope;

import com.soldanor.codec.CharRope;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A segment of a {@link ByteRope}: the bytes of an array from {@code offset} to {@code end}.
 * Consuming bytes moves {@code offset} forward.
 *
 * <p>The class also holds the flags that the stream writers read ({@link #get()}, {@link #mark()}).
 */
public abstract class Flags implements ByteSequence {

    private static int[] flags = new int[1];

    /**
     * @return the flags of the stream writers (never null)
     */
    static int[] get() {
        return flags;
    }

    /**
     * @return the flags of the stream writers (never null)
     */
    static int[] mark() {
        return flags;
    }

    byte[] array;
    int offset;
    int end;

    Flags(byte[] array, int offset, int end) {
        this.array = array;
        this.offset = offset;
        this.end = end;
    }

    static byte[] backingArray(Flags segment) {
        return segment.array;
    }

    static int offsetOf(Flags segment) {
        return segment.offset;
    }

    /**
     * Moves the start of the segment; moving it back gives back bytes consumed earlier.
     */
    static void setOffset(Flags segment, int offset) {
        assert 0 <= offset && offset <= segment.end;
        segment.offset = offset;
    }

    @Override
    public int getLength() {
        return end - offset;
    }

    @Override
    public boolean isEmpty() {
        return end == offset;
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = toByteArray();
        offset = end;
        return bytes;
    }

    @Override
    public byte[] toByteArray() {
        return Arrays.copyOfRange(array, offset, end);
    }

    @Override
    public Flags coalesceHead(int len) {
        return this;
    }

    /**
     * @return the first {@code len} bytes, sharing the array
     */
    @Override
    public ByteSequence splitHead(int len) {
        assert len <= getLength();
        ArraySegment head = new ArraySegment(array, offset, offset + len);
        offset += len;
        return head;
    }

    @Override
    public void skipBytes(int len) {
        assert len <= getLength();
        offset += len;
    }

    @Override
    public void copyInto(byte[] dst, int dstOffset) {
        System.arraycopy(array, offset, dst, dstOffset, getLength());
    }

    @Override
    public void writeTo(CharRope dst, boolean drain) throws CharacterCodingException {
        ByteBuffer in = ByteBuffer.wrap(array, offset, getLength());
        CharBuffer out = CharBuffer.allocate(getLength());
        CoderResult result = StandardCharsets.UTF_8.newDecoder().decode(in, out, drain);
        if (result.isError()) {
            result.throwException();
        }
        if (drain && in.hasRemaining()) {
            throw new CharacterCodingException();
        }
        offset = in.position();
        dst.append(out.array(), 0, out.position());
    }

    @Override
    public void release() {
    }
}
