/*
 * Wraps a byte array as a ByteCodec value with two lazily built views, each cached under the
 * instance lock: getRawBytes through Escaper.escapeBytes into rawBytes, and getBytes through
 * PercentEscaper.encodeBytes into cachedBytes. getCached and asText work on the array passed to
 * the constructor, which is stored and returned as the same reference. Against another
 * ByteArraySource, equality compares those original arrays; otherwise it compares encoded forms.
 */
package com.soldanor.codec;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Value backed by a raw byte array
 */
public class ByteArraySource extends ByteCodec {

  private final byte[] bytes;

  public ByteArraySource(final byte[] bytes) {
    this.bytes = bytes;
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
    if (other instanceof ByteArraySource) {
      return Arrays.equals(this.getCached(), other.getCached());
    } else {
      return Arrays.equals(this.getBytes(), other.getBytes());
    }
  }

  @Override
  public int hashCode() {
    return this.toString().hashCode();
  }

  @Override
  public byte[] getRawBytes() {
    synchronized (this) {
      if (rawBytes == null)
        rawBytes = Escaper.escapeBytes(bytes);
      return rawBytes;
    }
  }

  @Override
  public byte[] getBytes() {
    synchronized (this) {
      if (cachedBytes == null)
        cachedBytes = PercentEscaper.encodeBytes(bytes, true);
      return cachedBytes;
    }
  }

  @Override
  public final boolean isDirty() {
    // An empty array counts as dirty.
    return bytes.length == 0;
  }

  @Override
  public byte[] getCached() {
    return bytes;
  }

  @Override
  public String asText() {
    return new String(bytes, StandardCharsets.ISO_8859_1);
  }

}
