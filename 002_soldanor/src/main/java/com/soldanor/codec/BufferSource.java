/*
 * Wraps a ByteBuffer as a ByteCodec value whose bytes are decoded lazily, on first request, by a
 * shared BufferDecoder set to US-ASCII, then cached in the inherited rawBytes field under the
 * instance lock. getBytes, getCached and asText all go through getRawBytes, so the three views
 * share one decoded array. Equality compares buffers directly against another BufferSource and
 * compares getBytes arrays against any other ByteCodec.
 */
package com.soldanor.codec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Value backed by the bytes stored in a ByteBuffer
 */
public class BufferSource extends ByteCodec {

  private final ByteBuffer buffer;

  public BufferSource(final ByteBuffer buffer) {

    this.buffer = buffer;
  }

  /**
   * With assertions on, checks that escapeBytes hands back the very same array, which it does only
   * when no byte needs escaping and the first byte is not '$' or '#'.
   */
  private static byte[] decodeBytes(final ByteBuffer buf) {
    final byte[] result = DECODER.decode(buf);
    if (assertionsDisabled) {
      ;
    } else if (Escaper.escapeBytes(result) != result) {
      throw new AssertionError();
    }
    return result;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (!(o instanceof ByteCodec)) {
      return false;
    }
    final ByteCodec other = (ByteCodec) o;
    if (other instanceof BufferSource) {
      return this.getBuffer().equals(((BufferSource) other).getBuffer());
    } else {
      return Arrays.equals(this.getBytes(), other.getBytes());
    }
  }

  private ByteBuffer getBuffer() {
    return this.buffer;
  }

  @Override
  public int hashCode() {
    return this.toString().hashCode();
  }

  @Override
  public byte[] getRawBytes() {
    synchronized (this) {
      // The lock ensures the buffer is decoded once even if several threads ask at the same time.
      if (rawBytes == null)
        rawBytes = decodeBytes(buffer);
      return rawBytes;
    }
  }

  @Override
  public byte[] getBytes() {
    return this.getRawBytes();
  }

  @Override
  public boolean isDirty() {
    // A buffer with no bytes left between position and limit counts as dirty.
    return this.buffer.remaining() <= 0;
  }

  @Override
  public byte[] getCached() {
    return this.getRawBytes();
  }

  @Override
  public String asText() {
    // ISO-8859-1 maps each byte to one char from 0 to 255, so the text length equals the byte
    // count.
    return new String(this.getRawBytes(), StandardCharsets.ISO_8859_1);
  }

  /**
   * Converts a buffer to a byte array
   * 
   * @param buffer the input buffer
   * @return the decoded bytes
   */
  static byte[] decodeBuffer(final ByteBuffer buffer) {
    return decodeBytes(buffer);
  }

  /**
   * Decoder used to get from ByteBuffer(s) to byte[]
   */
  private static final com.soldanor.reflect.BufferDecoder DECODER;

  static {
    DECODER = new com.soldanor.reflect.BufferDecoder(StandardCharsets.US_ASCII);

  }

  static final boolean assertionsDisabled = !BufferSource.class.desiredAssertionStatus();
}
