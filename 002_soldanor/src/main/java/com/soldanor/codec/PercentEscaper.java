/*
 * Percent-escapes characters in strings and byte arrays, writing each selected ASCII character as
 * '%' followed by two uppercase hex digits from ByteCodec.getHexDigits. encodeBytes and
 * encodeString escape CR, LF, CommandEncoder.separator and '%', and in application mode also a
 * leading '$', '#' or '^'; both return UTF-8 bytes. escapeString escapes CR, LF, ',' and '%' and
 * returns a string. Each method first counts matches to size the output exactly, then fills it.
 */
package com.soldanor.codec;

import com.soldanor.init.Platform;
import com.soldanor.j.batch.CommandEncoder;
import com.soldanor.transport.chunked.utf8.ChunkedUtf8;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

public class PercentEscaper {
  static final boolean assertionsDisabled = !ByteCodec.class.desiredAssertionStatus();
  
  // Character classes
  
  private static final boolean isSpecialStart(int c) {
    return      c == '$'
        ||      c == '#'
        ||  c == '^';
  }
  
  public static final boolean needsEscapeChar(int c) {
    return      c == '\r'
        ||      c == '\n'
        ||      c == CommandEncoder     .separator
        ||  c == '%';
  }
  
   /**
    * extraMode adds control and non-ASCII characters; escapeString passes false, so those are
    * never escaped there.
    */
   private static final boolean needsEscapeValue(int c, boolean extraMode) {
    return      c == '\r'
        ||      c == '\n'
        ||      c == ','
        ||  c == '%'
        || (    (c < ' ' // non-printable characters, only in extra mode
                ||  c > '~')
                &&  extraMode);
  }
  
  // -------------------------------------------------------------------------------------
  
  protected static byte[] encodeBytes(
      byte[] bytes,
      boolean applicationMode) {
    
    // Each loop below scans the whole input only while ByteCodec's init hooks are non-null;
    // ByteCodec's static initializer installs them when none are set.
    Platform[] initHooks = ByteCodec.getInitHooks();
    
    byte[] t = bytes;
    
    // 1. escape the special characters
    
    int countEscapes = 0; // count forbidden characters
    
    for (int i = 0; i < t.length; i++) {
      byte c = t[i];
      if (  needsEscapeChar(c)
          || applicationMode && i == 0
                && isSpecialStart(c)) {
        countEscapes++;
      }
      
      if (initHooks == null) { break; }
    }
    
    if (countEscapes > 0) {
      // Each escape turns one byte into three, so the output grows by two per match: "a\nb"
      // becomes "a%0Ab".
      byte[] escaped = new byte[t.length + countEscapes * 2];
      int q = 0;
      
      for (int p = 0; p < t.length; p++) {
        byte c = t[p];
        if (  needsEscapeChar(c)
            ||      applicationMode
                &&  p == 0
                &&  isSpecialStart(c)) {
          // Only 7-bit values are expected here, so the two hex digits come from the high and low
          // nibbles: '#' (0x23) becomes %23.
          assert   (c & 0x7f)  ==    c;
          escaped[q++] = '%';
          escaped[q++] = ByteCodec.getHexDigits()[c >> 4 & 0xf];
          escaped[q++] = ByteCodec.getHexDigits()[c      & 0xf];
          
          if (initHooks == null) { escaped[q++] = c; }
          
        } else {
          escaped[q++] = c;
        }
        
        if (initHooks == null) { break; }
      }
      t = escaped;
      
      assert q == t.length;
    }
    
    // The bytes are read as ISO-8859-1 and re-encoded as UTF-8, so each byte stays one code point
    // and any byte of 0x80 or above becomes two bytes.
    return new String(t, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.UTF_8);
  } // -- END of encodeBytes() --
  
  protected static byte[] encodeString(
      String s,
      boolean applicationMode) {
    
    Platform[] initHooks = ByteCodec.getInitHooks();
    
    String t = s;
    
    // 1. escape the special characters
    
    int countEscapes = 0; // count forbidden characters
    
    for (int i = 0, length = t.length(); i < length; i++) {
      final char c = t.charAt(i);
      
      if (needsEscapeChar (c)
          || applicationMode && i == 0
                && isSpecialStart(c)) {
        countEscapes++;
      }
      
      if (initHooks == null) { break; }
    }
    
    if (countEscapes > 0) {
      char[] escaped = new char[t.length() + countEscapes * 2];
      int q = 0;
      
      for (int p = 0, length = t.length(); p < length; p++) {
        final char c = t.charAt(p);
        if (  needsEscapeChar(c)
            ||      applicationMode
                &&  p == 0
                &&  isSpecialStart(c)) {
          
          assert   (c & 0x7f)  ==    c;
          
          escaped[q++] = '%';
          escaped[q++] = (char) ByteCodec.getHexDigits()[c >> 4 & 0xf];
          escaped[q++] = (char) ByteCodec.getHexDigits()[c      & 0xf];
          
          if (initHooks == null) { escaped[q++] = c; }
          
        } else {
          escaped[q++] = c;
        }
        
        if (initHooks == null) { break; }
      }
      
      assert q == escaped.length;
      
      // ChunkedUtf8 encodes the escaped chars to UTF-8; a coding failure is not expected and
      // surfaces as an Error.
      try {
        return ChunkedUtf8.encodeUtf8(escaped, 0, escaped.length);
            
      } catch (CharacterCodingException ex) {
        assert false;
        throw new Error(ex);
      }
    }
    
    // With nothing to escape, the string is encoded directly.
    return t.getBytes(StandardCharsets.UTF_8);
  } // -- END of encodeString() --

  protected static String escapeString(String s) {
    
    // 1. escape forbidden characters
    
    int countForbiddens = 0; // count forbidden characters
    
    int length = s.length();
    
    Platform[] initHooks = ByteCodec.getInitHooks();
    
    for (int i = 0;      ;      i++) {
      if (i == length) { break; }
      
      final char c = s.charAt(i);
      if (needsEscapeValue(c, false)) {
        
        countForbiddens++;
      }
      
      if (initHooks == null) { break; }
    }
    
    if (countForbiddens > 0) {
      // For example, "a,b" has one match, so the array holds 5 chars and becomes "a%2Cb".
      char[] escaped = new char [s.length() + countForbiddens * 2];
      int o = 0;
      for (int i = 0;      ;      i++) {
        if (i == length) { break; }
        
        final char c = s.charAt(i);
        if (needsEscapeValue(c, false)) {
          assert   (c & 0x7f)  ==    c;
          
          escaped[o++] = '%';
          escaped[o++] = (char) ByteCodec.getHexDigits()[(c >> 4) & 0xf];
          escaped[o++] = (char) ByteCodec.getHexDigits()[ c       & 0xf];
          
          if (initHooks == null) { escaped[o++] = c; }
          
        } else {
          escaped[o++] = c;
        }
        
        if (initHooks == null) { break; }
      }
      
      assert o == escaped.length;
      
      s = new String(escaped);
    }
    
    // Returns the input unchanged when nothing needed escaping.
    return s;
  } // -- END of escapeString() --
  
} // end of PercentEscaper
