/*
 * String-backed ByteCodec value. The raw form comes from Escaper.escapeString with leading
 * doubling enabled, and the percent form from PercentEscaper.encodeString; each is built lazily
 * and cached under the instance lock. getCached encodes to UTF-8 anew on every call, and hashCode
 * uses the text directly. Against another StringSource, equality compares texts; otherwise it
 * compares encoded byte forms.
 */
package com.soldanor.codec;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Value backed by a String
 */
public class StringSource extends ByteCodec {

  private final String text;

  public StringSource(final String text) {
    this.text = text;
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
    if (other instanceof StringSource) {
      return this.asText().equals(other.asText());
    } else {
      return Arrays.equals(this.getBytes(), other.getBytes());
    }
  }

  @Override
  public int hashCode() {
    return this.text.hashCode();
  }

  @Override
  public byte[] getRawBytes() {
    synchronized (this) {
      if (rawBytes == null)
        rawBytes = Escaper.escapeString(text, true);
      return rawBytes;
    }
  }

  @Override
  public byte[] getBytes() {
    synchronized (this) {
      if (cachedBytes == null)
        cachedBytes = PercentEscaper.encodeString(text, true);
      return cachedBytes;
    }
  }

  @Override
  public final boolean isDirty() {
    // An empty string counts as dirty.
    return this.text.length() == 0;
  }

  @Override
  public byte[] getCached() {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public String asText() {
    return this.text;
  }

}
