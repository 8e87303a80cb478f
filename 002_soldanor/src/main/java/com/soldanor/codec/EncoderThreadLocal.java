package com.soldanor.codec;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One US-ASCII encoder per thread, for {@link ByteCodec#canEncodeAscii(String)}.
 */
final class EncoderThreadLocal extends ThreadLocal<CharsetEncoder> {
  @Override
  protected CharsetEncoder initialValue() {
    return StandardCharsets.US_ASCII.newEncoder();
  }
}
