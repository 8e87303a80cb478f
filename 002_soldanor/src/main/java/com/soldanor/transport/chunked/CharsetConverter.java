package com.soldanor.transport.chunked;

import com.soldanor.reflect.Converter;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

/**
 * Finds a charset by name; null when the JVM has none of that name.
 */
class CharsetConverter implements Converter<Charset> {

    @Override
    public Charset convert(String name) {
        try {
            return Charset.isSupported(name) ? Charset.forName(name) : null;
        } catch (IllegalCharsetNameException e) {
            return null;
        }
    }
}
