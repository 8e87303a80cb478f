package com.soldanor.util;

import com.soldanor.reflect.AsciiLine;

/**
 * A line of text as a client sent it, such as a header value or a session id.
 */
public class RawText extends AsciiLine {

    protected RawText(char[] chars, int offset, int length) {
        super(chars, offset, length);
    }

    /**
     * @return the text, or null for null
     */
    public static String toText(RawText text) {
        return stringOf(text);
    }

    /**
     * @return the text cut for a log, or null for null
     */
    public static String describe(RawText text) {
        return describe(text, 100);
    }
}
