/*
 * Gives each thread its own SimpleDateFormat, because one instance cannot be shared safely between
 * threads; ThreadLocal calls initialValue once per thread on first get, using PATTERN, which the
 * static initializer sets once.
 */
package com.soldanor.push;

import java.text.SimpleDateFormat;

final class DateFormatHolder extends ThreadLocal<SimpleDateFormat> {
  private static final String PATTERN;


  @Override
  protected SimpleDateFormat initialValue() {
    return(new SimpleDateFormat(PATTERN));
  }
  static {
    // the pattern is kept encoded and is decoded here
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    int key = 94;
    boolean decode = length <= 1;
    String decoded;

    while(true) {
      if(decode) {
        int mask;
        switch(index % 7) {
          case 0:
            mask = 70;
            break;
          case 1:
            mask = 28;
            break;
          case 2:
            mask = 110;
            break;
          case 3:
            mask = 123;
            break;
          case 4:
            mask = 31;
            break;
          case 5:
            mask = 100;
            break;
          default:
            mask = 83;
            break;
        }
        // Each character is XORed with key combined with a mask picked by its position modulo 7,
        // so the masks repeat every seven characters; the flag alternates between changing one
        // character and testing for the end, where the result is interned.
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
        decode = false;
        continue;
      }
      if(length <= index) {
        decoded = new String(chars).intern();
        break;
      }
      decode = true;
    }

    PATTERN = decoded;
  }
}
