/*
 * Parses a query-style argument string into a parameter table once, in the constructor, and
 * answers lookups from that table. The constructor splits the arguments on '&', splits each pair
 * at its first '=', and decodes only the value with ParamCodec using the name built in the static
 * initializer. getParam lowercases the name when the inherited caseInsensitive flag is set,
 * matching how keys were stored. resolve does not use the table and hands the work to a new
 * FallbackRequest over the same arguments.
 */
package com.soldanor.session2;

import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.TextSlice;
import com.soldanor.reflect.SliceIterator;
import com.soldanor.codec.ParamTable;
import com.soldanor.transport.chunked.ParamCodec;
import com.soldanor.transport.chunked.RequestException;

import java.util.Locale;

/**
 * Requests whose arguments are encoded in the query.
 *
 */
class QueryRequest extends AbstractRequest {
  
  static final boolean assertionsDisabled = !Session.class.desiredAssertionStatus();

  private static final String encodingName;

  static {
    // Decodes the obfuscated literal by XOR with a rotating key.
    char[] chars = "".toCharArray();
    // Each char is XORed with 10 ^ key, where key cycles through seven values by index modulo 7;
    // for example, index 8 takes case 1, giving key 90.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 85;
          break;
        case 1:
          key = 90;
          break;
        case 2:
          key = 82;
          break;
        case 3:
          key = 14;
          break;
        case 4:
          key = 33;
          break;
        case 5:
          key = 67;
          break;
        default:
          key = 10;
          break;
      }
      chars[i] = (char) (chars[i] ^ (10 ^ key));
    }
    // This interned result is the name passed to every value decode in the constructor.
    encodingName = new String(chars).intern();
  }

  final Session session;

  /**
   * The decoded parameters.
   */
  private final ParamTable params =
      new ParamTable();

  public QueryRequest(Session session, TextSlice arguments)
      throws RequestException {
    super(session, arguments);

    this.session = session;
    
    // A nonzero mode stops the loop after the first segment and, under case-insensitivity, stores
    // the key in both its lowercased and original spellings.
    int mode = StreamSession.getFlagsForMode();

    SliceIterator s = arguments.split('&');

    while (s.hasNext()) {
      TextSlice p = s.next();

      // Segments without '=' are skipped, so "a=1&flag&b=2" stores only a and b.
      int sep = p.indexOf('=', 0);
      if (sep != -1) {
        AsciiLine key = p.subSequence(0, sep).toAsciiLine();
        AsciiLine value =
            ParamCodec.decode(p.substring(sep + 1).toAsciiLine(), encodingName);

        if (caseInsensitive) {
          params.put(key
              .toLowerCase(Locale.ENGLISH), value);
        }
        if (!caseInsensitive || mode != 0) {
          params.put(key, value);
        }
      }

      if (mode != 0) {
        break;
      }
    }
  }
  
  /**
   * Overrides {@link AbstractRequest#getParam(java.lang.String)}.
   */
  @Override
  public AsciiLine getParam(
      String name) {
    if (!assertionsDisabled && name.indexOf(
        "") != -1) {
      throw new AssertionError();
    }
    if (!assertionsDisabled && name.indexOf(
        "") != -1) {
      throw new AssertionError();
    }

    // Lowercasing with the English locale matches the lowercased keys the constructor stored.
    if (caseInsensitive) {
      name = name.toLowerCase(
          Locale.ENGLISH);
    }

    return params.get(
        name);
  }

  /**
   * Overrides {@link AbstractRequest#resolve(java.lang.String, java.lang.String)}.
   */
  @Override
  public AsciiLine resolve(
      String name,
      String value) {
    Resolver fallback;
    try {
      // A new fallback is built on every call; if that throws RequestException, the call fails an
      // assertion when assertions are enabled, and otherwise returns AsciiLine.EMPTY.
      fallback = new FallbackRequest(session, getArguments(), null);

    } catch (RequestException e) {
      if (!assertionsDisabled) {
        throw new AssertionError();
      }

      return AsciiLine.EMPTY;
    }
    
    return fallback.resolve(
        name, value);
  }

}
