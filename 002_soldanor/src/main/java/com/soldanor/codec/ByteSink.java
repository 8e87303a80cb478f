package com.soldanor.codec;

/**
 * Destination of the content of a {@link ByteWriter}.
 */
public interface ByteSink {
  void write(byte[] bytes, int offset, int length);
}
