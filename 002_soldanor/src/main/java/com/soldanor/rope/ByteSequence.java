package com.soldanor.rope;

import com.soldanor.codec.CharRope;

import java.nio.charset.CharacterCodingException;

/**
 * A sequence of bytes that can be consumed from its head: a single segment ({@link Flags}) or a
 * {@link ByteRope} of segments.
 */
public interface ByteSequence {

    int getLength();

    boolean isEmpty();

    /**
     * @return the bytes, which are consumed
     */
    byte[] toBytes();

    /**
     * @return a copy of the bytes, which stay
     */
    byte[] toByteArray();

    /**
     * @return a segment holding at least the first {@code len} bytes (or all, if fewer)
     */
    Flags coalesceHead(int len);

    /**
     * @return the first {@code len} bytes, which are removed from this sequence
     */
    ByteSequence splitHead(int len);

    void skipBytes(int len);

    /**
     * Copies the bytes to {@code dst} from {@code dstOffset}; they stay.
     */
    void copyInto(byte[] dst, int dstOffset);

    /**
     * Decodes the bytes as UTF-8 and appends the characters to {@code dst}, consuming the bytes
     * decoded. Unless {@code drain} holds, the bytes of an incomplete character at the end are left.
     *
     * @throws CharacterCodingException if the bytes are not UTF-8
     */
    void writeTo(CharRope dst, boolean drain) throws CharacterCodingException;

    void release();
}
