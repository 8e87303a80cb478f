package com.soldanor.codec;

/**
 * A single ASCII character, written as one byte.
 */
public class AsciiChar {

  private final byte value;

  public AsciiChar(final char c) {
    assert c < 0x80;
    this.value = (byte) c;
  }

  public byte toByte() {
    return this.value;
  }
}
