package com.soldanor.codec;

import com.soldanor.init.Platform;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * An abstract base class for objects that expose a <code>byte</code> representation,
 * with static helpers for escaping strings.
 */
public abstract class ByteCodec {
  protected byte[] rawBytes = null;
  protected byte[] cachedBytes = null;
  
  /**
   * Escapes the given string through {@link Escaper} and returns the result as an
   * ASCII string.
   *
   * @param s a non-<code>null</code> string to be escaped
   *
   * @return the encoded string   
   */
  public static String toAsciiString(String s) {
    assert s != null;
    byte[] semiEncoded = Escaper.escapeString(s, false);
    return new String(semiEncoded, StandardCharsets.US_ASCII);
  }
  
  public static String percentEncode(String s) {
    assert s != null;
    return PercentEscaper.escapeString(s);
  }
  
  /**
   * Recomputes the <code>byte</code> representation by calling {@link #getBytes()}.
   */
  public void refresh() {
    getBytes();
  }

  /**
   * Returns the raw <code>byte</code> representation of this object.
   *
   * @return the data reference
   *
   * @see #getBytes()
   */
  public abstract byte[] getRawBytes();
  
  /**
   * The length of the array returned by {@link #getRawBytes()}.
   *
   * @return the length
   */
  public int rawLength() { return getRawBytes().length; }
    
  /**
   * Returns the <code>byte</code> representation of this object.
   *
   * @return the data reference
   *
   * @see #getRawBytes()
   */
  public abstract byte[] getBytes();
  
  /**
   * The length of the array returned by {@link #getBytes()}.
   *
   * @return the length
   */
  public int byteLength() { return getBytes().length; }

  public abstract boolean isDirty();
  
  public abstract byte[] getCached();
  
  /**
   * A representation of this object as a string; also returned by {@link #toString()}.
   *
   * @return the string
   */
  public abstract String asText();

  // -------------------------------------------------------------------------------------
  
  @Override
  public abstract boolean equals(Object obj);
  
  @Override
  public abstract int hashCode();
  
  // -------------------------------------------------------------------------------------
  
  private static boolean initEncoder() {
    encoderCache = new EncoderThreadLocal();
    return true;
  }
  
  private static ThreadLocal<CharsetEncoder> encoderCache = null;
  
  public static boolean canEncodeAscii(String s) {
    if (encoderCache != null) {
      return encoderCache
          .get()
          .canEncode(s);
      
    } else {
      return StandardCharsets.US_ASCII  // shared cached object, no allocation
          .newEncoder()                 // concurrent factory method
          .canEncode(s);
    }
  }
  
  // -------------------------------------------------------------------------------------
  
  @Override
  public final String toString() {
    return asText();
 }
  
  // <hr/>
  // Start of Static Members section
  // <hr/>
  
  public static final String HASH_SEPARATOR     = "#";
  public static final String DOLLAR_SEPARATOR = "$";
  
  // language constants
  
  private static final byte[] hexDigits;
  static byte[] getHexDigits() { return hexDigits; }

  public static final byte[] EMPTY_BYTES = new byte[] {};
  
  // values
  
  public static final byte[] EMPTY_PAYLOAD = new byte[] {};
  
  // -------------------------------------------------------------------------------------

  static {
    if (getInitHooks() == null) {
      /* auto-initialize */
      setInitHooks(new Platform[1]);
    }
    
    hexDigits = new byte[16];
    
    for (int i = 0;         i < 10; i++) { hexDigits[i] = (byte) ('0' + (i -  0)); }
    for (int i = 10;        i < 16; i++) { hexDigits[i] = (byte) ('A' + (i - 10)); }
    
    // the per-thread encoder is only installed when assertions are enabled
    assert initEncoder();
  }
  
  private static Platform[] initHooks;
  public static void setInitHooks(Platform[] initHooks) {
    ByteCodec.initHooks = initHooks;
  }
  public static Platform[] getInitHooks() {
    return initHooks;
  }
}
