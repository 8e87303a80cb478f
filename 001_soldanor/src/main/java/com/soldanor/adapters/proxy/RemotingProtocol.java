package com.soldanor.adapters.proxy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * The RemotingProtocol class represents a proxy-side implementation of the 
 * Remoting Protocol.
 * It can be configured for <em>UTF-8 strings</em> (by means of {@link #enableUTF8Strings}),
 * in which case strings are percent-encoded only on the few characters that have
 * a special meaning in the protocol.
 * When not configured to accept <em>UTF-8 strings</em>, the RemotingProtocol relies on
 * Java standard urlencoder/urldecoder.
 */
public class RemotingProtocol {
  
  /**
   * If true then the traditional strings will follow also the following (and simpler, faster) 
   * processing when decoding (urlencoding remains unchanged):<BR>
   * If no '+' and '%' are found in the string, then no percent/urlencoding decoding is performed.<BR>
   * Note that this check is not activated for UTF-8 strings.
   */
  public boolean use_urldecode_trick;

  /**
   * Constant: '|'. It is the separator between tokens of information
   * in a message. It never appears in a well-formed token.
   */
  public static final char   SEP = '|';
    
  /**
   * Constant: '#'. It is a special value. When a Remoting Protocol token has a 
   * single character consisting of this value, this means that the represented 
   * value is <code>null</code>. It never appears in a token string that
   * is not <code>null</code>.
   */
  public static final String VALUE_NULL = "#";
  
  /**
   * Constant: '$'. It is a special value. When a Remoting Protocol token has a 
   * single character consisting of this value, this means that the represented 
   * value is an empty string. It never appears in a token string that
   * is different than an empty string.
   */
  public static final String VALUE_EMPTY = "$";

  /**
   * Constant: '1'. It is a special value. When a Remoting Protocol token has a
   * single character consisting of this value, this means that the represented
   * value is the <code>true</code> boolean.
   */
  public static final String VALUE_TRUE = "1";

  /**
   * Constant: '0'. It is a special value. When a Remoting Protocol token has a
   * single character consisting of this value, this means that the represented
   * value is the <code>false</code> boolean.
   */
  public static final String VALUE_FALSE = "0";
  
  /**
   * Constant: 'V'. It is a type descriptor signifying a <code>null</code> value.
   */
  public static final char TYPE_VOID = 'V';
  
  /**
   * Constant: 'S'. It is a type descriptor signifying a <code>String</code> value.
   */
  public static final char TYPE_STRING = 'S';

  /**
   * Constant: 'Y'. It is a type descriptor signifying a <code>byte[]</code> value.
   */
  public static final char TYPE_BYTES = 'Y';
  
  /**
   * Constant: 'B'. It is a type descriptor signifying a <code>boolean</code> value.
   */
  public static final char TYPE_BOOLEAN = 'B';
  
  /**
   * Constant: 'I'. It is a type descriptor signifying an <code>int</code> value.
   */
  public static final char TYPE_INT = 'I';
  
  /**
   * Constant: 'L'. It is a type descriptor signifying a <code>long</code> value.
   */
  public static final char TYPE_LONG = 'L';
  
  /**
   * Constant: 'D'. It is a type descriptor signifying a <code>double</code> value.
   */
  public static final char TYPE_DOUBLE = 'D';
  
  /**
   * Constant: 'E'. It is a type descriptor signifying a remote exception.
   */
  public static final char TYPE_EXCEPTION = 'E';
  
  /**
   * Constant: 'KEEPALIVE'. It is a special method name, used for keepalive messages.
   */
  public static final String METHOD_KEEPALIVE = "KEEPALIVE";
  
  /**
   * It is a special "method" name that is placed in requests for
   * credentials.
   */
  public static final String METHOD_REMOTE_CREDENTIALS = "";
  
  
  /**
   * It is a special "method" name that is placed in requests about 
   * failure.
   */
  public static final String METHOD_FAILURE = "";
  
  /**
   * Constant: 'CLOSE'. It is a special method name, used to notify that the
   * connection is closing. This method has a single
   * parameter, called KEY_CLOSE_REASON
   */
  public static final String METHOD_CLOSE_REASON = "CLOSE";
  
  /**
   * Constant: 'reason'. It is a special key name, used to pass the reason of the
   * connection close.
   */
  public static final String KEY_CLOSE_REASON = "reason";
  
  /**
   * Constant: '1'. It is a special request id given to a call to notify 
   * credentials.
   */
  public static final String AUTH_REQUEST_ID = "1";
  
  /**
   * Constant: '0'. It is a special request id given to a call to notify 
   * that the connection is closing.
   */
  public static final String CLOSE_REQUEST_ID = "0";

  /**
   * Default. No UTF-8 (remains with plain URLEncoder for strings).
   */
  private boolean useUTF8 = false;

  /**
   * Method to enable UTF-8 encoding.
   */
  public void enableUTF8Strings() {
    useUTF8 = true;
  }
  
  public void reset() {
    useUTF8 = false;
  }
  
  /**
   * Method to check UTF-8 encoding.
   * @return true if we have specified that strings are encoded in UTF-8
   */
  protected boolean enabledUTF8Strings() {
    return useUTF8;
  }

  /**
   * Takes a generic <code>String</code>, encodes it into a valid URL
   * representation and returns it (a <code>null</code> or empty string gets
   * its special value). The encoding employs the standard URLEncoder with UTF-8.
   * 
   * @param string
   *          The string to encode.
   * @return The URL representation of the given string.
   * @throws ElaborationException
   */
  protected static String encodeStringOld(String string) throws ElaborationException {
    if (string == null) {
      return VALUE_NULL;
    }
    if (string.length() == 0) {
      return VALUE_EMPTY;
    }

    try {
      return URLEncoder.encode(string, "UTF-8");
    } catch (UnsupportedEncodingException ue) {
      assert false;
      throw new ElaborationException(
        "Unexpected error while url-encoding string", ue);
    } catch (RuntimeException e) {
      throw new ElaborationException(
        "Unknown error while url-encoding string", e);
    }
  }

  /**
   * Takes a string that represents a generic <code>String</code>, encoded
   * according to the Remoting Protocol, and returns the corresponding string
   * (restoring the <code>null</code> value when applicable). The decoding
   * processing uses the standard URLDecoder.
   * 
   * @param encodedString
   *          The encoded string to decode.
   * @param useUrldecodeTrick
   *          If true, strings with no '+' and no '%' are returned unchanged.
   * @return The original string.
   * @throws ProtocolException
   */
  protected static String decodeStringOld(String encodedString, boolean useUrldecodeTrick)
      throws ProtocolException {

    if (encodedString.equals(VALUE_NULL)) {
      return null;
    }
    if (encodedString.equals(VALUE_EMPTY)) {
      return "";
    }

    try {
      if (useUrldecodeTrick && (encodedString.indexOf('+') == -1) && (encodedString.indexOf('%') == -1)) {
        //we are sure that no encoding was done, so there is no need to decode
        return encodedString;
      } else {
        return URLDecoder.decode(encodedString, "UTF-8");
      }
    } catch (UnsupportedEncodingException ue) {
      // cannot happen, UTF-8 is always supported
      assert false;
      throw new ProtocolException("Unexpected error while url-decoding string", ue);
    } catch (RuntimeException e) {
      throw new ProtocolException("Unknown error while url-decoding string", e);
    }
  }

  /**
   * Hexadecimal digits used in percent encoding.
   */
  private static final byte[] hex = new byte[16];
  
  static
  {
    for (int i = 0; i <= 9; i++) {
      hex[i] = (byte)('0' + i);
    }
    for (int i = 10; i < 16; i++) {
      hex[i] = (byte)('A' + (i - 10));
    }
  }

  public static final char CHAR_NULL = VALUE_NULL.charAt(0);
  public static final char CHAR_EMPTY = VALUE_EMPTY.charAt(0);
  
  /**
   * Tells whether the character is one of the special null/empty values,
   * which must be encoded when they make up a whole string.
   */
  private static final boolean isReserved(int ch) {
    return ch == CHAR_NULL || ch == CHAR_EMPTY;
  }
  
  /**
   * Tells whether the character must always be percent-encoded:
   * line terminators, the separator, '%' and '+'.
   */
  private static final boolean isSpecial(int ch)  {
    if (ch == '\r' || ch == '\n' || ch == RemotingProtocol.SEP) {
      return true;
    }
    if (ch == '%') {
      return true;
    }
    if (ch == '+') {
      return true;
    }
    return false;
  }

  /**
   * % encoding.
   * @param string
   * @return
   * @throws ElaborationException
   */
  protected String percent_quote(String string) throws ElaborationException {
    if (string == null) {
      return VALUE_NULL;
    }
    if (string.length() == 0)  {
      return VALUE_EMPTY;
    }

    try {
      int specialChars = 0;
      int strlen = string.length();

      /**
       * Counts the characters that need encoding.
       */
      for (int i = 0; i < strlen; i++) {
        char ch = string.charAt(i);
        if (isSpecial(ch) || (strlen == 1 && (i == 0) && isReserved(ch))) {
          specialChars++;
        }
      }

      /**
       * No encoding, addressing the common case.
       */
      if (specialChars <= 0) {
        return string;
      }

      int encodedLength = strlen + specialChars * 2;
      char[] encodedChars = new char[encodedLength];

      /**
       * Standard encoding, it encodes even VALUE_NULL and VALUE_EMPTY.
       */
      int n = 0;
      for (int i = 0; i < strlen; i++) {
        char ch = string.charAt(i);
        if (!isSpecial(ch) && !(strlen == 1 && (i == 0) && isReserved(ch))) {
          encodedChars[n++] = (char)ch;
          continue;
        }

        assert (ch & 0x7F) == ch;
        encodedChars[n++] = '%';
        encodedChars[n++] = (char)hex[(ch >> 4) & 0x0F]; 
        encodedChars[n++] = (char)hex[ch & 0x0F]; 
      }
      assert n == encodedLength;
      
      return new String(encodedChars);
    } catch (RuntimeException e) {
      throw new ElaborationException("Unknown error while percent-encoding string", e);
    }
  }
  
  private static int caseUD = 0;
  private static int casePD = 0;
  private static int caseU = 0;

  protected String percent_unquote(String string) throws ProtocolException {
    if (string.equals(VALUE_NULL)) {
      return null;
    }
    if (string.equals(VALUE_EMPTY)) {
      return "";
    }

    try {
      /**
       * Counts the percent-encoded characters and validates their layout.
       */
      int countSpecials = 0;
      boolean noSimpleEncoding = true;
      int strlen = string.length();
      int nextSpecial = -1;
      for (int i = 0; i < strlen; i++) {
        char ch = string.charAt(i);
        if (ch == '%') {
          if (i < nextSpecial) {
            throw new ProtocolException("Wrong percent encoding syntax");
          }
          countSpecials++; //is a special
          if (i == nextSpecial) {
            //two adjacent percent-encoded sequences
            noSimpleEncoding = false;
          }
          nextSpecial = i + 3;
          if (nextSpecial > strlen) {
            throw new ProtocolException("Unexpected percent encoding at string end");
          }
        } else if (ch == '+') {
          throw new ProtocolException("Illegal character found");
        }
      }

      /**
       * Adjacent percent-encoded sequences: decode with the standard URLDecoder.
       */
      if (!noSimpleEncoding) {
        caseUD++;
        return RemotingProtocol.decodeStringOld(string, false);
      }
       
      /**
       * In this case we have simple percent encoding.
       */
      if (countSpecials > 0) {
        casePD++;
        /**
         * Standard decoding: it decodes also VALUE_NULL and VALUE_EMPTY.
         */
        int decodedLength = strlen - countSpecials * 2;
        char[] decodedChars = new char[decodedLength];
        int n = 0;
        for (int i = 0; i < strlen; i++) {
          char ch = string.charAt(i);
          if (ch == '%') {
            int ite = -1;
            try {
              ite = Integer.parseInt(string.substring(i+1, (i+1)+2), 16);
              i += 2;
            } catch (NumberFormatException e) {
              throw new ProtocolException("Wrong percent encoding syntax");
            }
            if ((ite & 0x7F) != ite) {
              throw new ProtocolException("Wrong percent encoding value");
            }
            decodedChars[n++] = (char)ite;
          } else {
            decodedChars[n++] = ch;
          }
        }
        assert n == decodedLength;
        return new String(decodedChars);
      }
      
      /**
       * In this case we have no % in the string
       */
      caseU++;
      return string;
    } catch (RuntimeException e) {
      throw new ProtocolException("Unknown error while percent-decoding string", e);
    }
  }

  /**
   * Takes a generic <code>String</code>, encodes it into a valid URL
   * representation and returns it. It uses either Java standard urlencoder (see
   * {@link #encodeStringOld(String)}) or percent encoding (see
   * {@link #percent_quote(String)}), depending on UTF-8 strings being enabled.
   * 
   * @param string
   *          The string to encode.
   * @return The URL representation of the given string.
   * @throws ElaborationException
   */
  protected String encodeString(String string) throws ElaborationException {
    if (useUTF8) {
      return percent_quote(string);
    } else {
      return encodeStringOld(string);
    }
  }
  
  /**
   * Takes a string that represents a generic <code>String</code>, encoded
   * according to the Remoting Protocol, and returns the corresponding string
   * (restoring the <code>null</code> value when applicable). It uses either
   * Java standard urldecoder (see {@link #decodeStringOld(String, boolean)})
   * or percent decoding (see {@link #percent_unquote(String)}), depending on
   * UTF-8 strings being enabled.
   * 
   * @param string
   *          The encoded string to decode.
   * @return The original string.
   * @throws ProtocolException
   */
  protected String decodeString(String string) throws ProtocolException {
    if (useUTF8) {
      return percent_unquote(string);
    } else {
      return decodeStringOld(string, use_urldecode_trick);
    }
  }
  
  /**
   * Takes a byte vector, encodes it with BASE64 and returns the resulting
   * string (a <code>null</code> or empty array gets its special value).
   * 
   * @param bytes
   *          The bytes to encode.
   * @return The encoded representation of the given bytes.
   * @throws ElaborationException
   */
  protected String encodeBytes(byte[] bytes) throws ElaborationException {
    if (bytes == null) {
      return VALUE_NULL;
    }
    if (bytes.length == 0) {
      return VALUE_EMPTY;
    }

    try {
      // option 8: no line breaks
      return UtilsForBinary.Base64.encodeBytes(bytes, 8);
    } catch (IOException ie) {
      throw new ElaborationException("Error while base64-encoding bytes", ie);
    } catch (RuntimeException e) {
      throw new ElaborationException("Unknown error while base64-encoding bytes", e);
    }
  }

  /**
   * Takes a string that represents a generic <code>byte[]</code> and returns
   * the corresponding array of bytes (restoring the <code>null</code> value
   * when applicable). The decoding processing uses BASE64.
   * 
   * @param encodedString
   *          A not-<code>null</code> encoded string to decode.
   * @return The original bytes.
   * @throws ProtocolException
   */
  protected byte[] decodeBytes(String encodedString) throws ProtocolException {
    if (encodedString.equals(VALUE_NULL)) {
      return null;
    }
    if (encodedString.equals(VALUE_EMPTY)) {
      return new byte[0];
    }

    try {
      return UtilsForBinary.Base64.decode(encodedString);
    } catch (IOException ie) {
      throw new ProtocolException("Error while base64-decoding bytes", ie);
    } catch (RuntimeException e) {
      throw new ProtocolException("Unknown error while base64-decoding bytes", e);
    }
  }

  /**
   * Static test to recognize when we have to deal with credentials.
   * 
   * @param reply
   * @return true if the first token is the credentials method name
   */
  public static boolean isCredentials(String reply) {
    StringTokenizer st = new StringTokenizer(reply, String.valueOf(SEP));
    try {
      String method = st.nextToken();
      return method.equals(METHOD_REMOTE_CREDENTIALS);
    } catch (NoSuchElementException nsee) {
      return false;
    }
  }

  /**
   * Builds a representation of the Remoting Protocol close reason 
   * notification, carrying the given <em>reason</em>.
   *  
   * @param publicReason
   * 
   * @return The Remoting Protocol representation of the request.
   * @throws ElaborationException
   */
  public String writeCloseReason(String publicReason) throws ElaborationException {
    StringBuffer sb = new StringBuffer();
    sb.append(METHOD_CLOSE_REASON);
    sb.append(SEP);
    sb.append(TYPE_STRING);
    sb.append(SEP);
    sb.append(encodeStringOld(KEY_CLOSE_REASON));
    sb.append(SEP);
    sb.append(TYPE_STRING);
    sb.append(SEP);
    sb.append(encodeString(publicReason));
    return sb.toString();
  }
  
  /**
   * Test to stress the percent-encoding/decoding implementations
   */
  public static class Test {
    
    public static void main(String[] args) throws Exception {
      Random rnd = new Random();
      String specials = "";
      int failN = 0;
      int failU = 0;
      int failO = 0;
      RemotingProtocol prot = new RemotingProtocol();
      prot.use_urldecode_trick = true;
      prot.enableUTF8Strings();
      int i = 0;
      for (i = 0; i < 1000000; i++) {
        int len = rnd.nextInt(50);
        char[] buf = new char[len];
        int j = 0;
        while (j < len) {
          int group = rnd.nextInt(3);
          switch (group) {
          case 0:
            buf[j++] = (char)rnd.nextInt(128);
            break;
          case 1: 
            {
              char n = (char)rnd.nextInt(0x80000);
              if (!Character.isHighSurrogate(n) && !Character.isLowSurrogate(n)
                  && Character.isDefined(n)) {
                buf[j++] = n;
              }
            }
            break;
          case 2: 
            {
              int pos = rnd.nextInt(specials.length());
              buf[j++] = specials.charAt(pos);
            }
            break;
          }
        }
        String str = new String(buf);
        String enc = prot.encodeString(str);
        String dec = prot.decodeString(enc);
        if (!dec.equals(str)) {
          failN++;
          prot.encodeString(str);
          prot.decodeString(enc);
        }
        String altDec = decodeStringOld(enc, true);
        if (!altDec.equals(str)) {
          failU++;
          prot.encodeString(str);
          prot.decodeString(enc);
        }
        String superEnc = encodeStringOld(str);
        String superDec = decodeStringOld(superEnc, true);
        if (!superDec.equals(str)) {
          failO++;
          encodeStringOld(str);
          decodeStringOld(superEnc, true);
        }
      }
      System.out.println("RESULTS:");
      System.out.println("Done " + i);
      System.out.println("Simple URLDecode " + caseUD);
      System.out.println("Percent decoding " + casePD);
      System.out.println("Unchanged " + caseU);
      System.out.println("Failed with new encoding and decoding " + failN);
      System.out.println("Failed with new encoding and URLDecode " + failU);
      System.out.println("Failed with old encoding " + failO);
    }
  }
  
  private static final Map<String, String> testNames = new HashMap<String, String>() {{
    this.put("test1", "");
    this.put("test2", "");
    this.put("test3", "");
    this.put("test4", "");
    this.put("test5", "");
    this.put("test6", "");
    this.put("test7", "");
    this.put("test8", "");
    this.put("test9", "");
    this.put("testA", "");
    this.put("testB", "");
    this.put("testC", "");
    this.put("testD", "");
    this.put("testE", "");
  }};
  
  protected static void addTestStrings(Map<String, String> remoteParams) {
    remoteParams.putAll(testNames);
  }
  
  protected static void checkTestStrings(Map<String, String> remoteParams) {
    testNames.forEach((k, v) -> {
      String val = remoteParams.get(k);
      assert val != null;
      assert val.equals(v);
    });
  }

}
