package com.soldanor.util;

import com.soldanor.reflect.AsciiLine;

/**
 * The values of a request's parameters as strings.
 */
public class ValueDecoder {

    /**
     * @return the value, or null for a missing one
     */
    public static String decode(AsciiLine value) {
        return AsciiLine.stringOf(value);
    }

    /**
     * @return the value, or null for a missing one or one longer than the given length
     */
    public static String decodeBounded(AsciiLine value, int maxLength) {
        return value == null || value.length() > maxLength ? null : value.asString();
    }
}
