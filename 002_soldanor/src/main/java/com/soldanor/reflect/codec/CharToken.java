package com.soldanor.reflect.codec;

import com.soldanor.codec.AsciiChar;

/**
 * A one-character token of an encoded line: the encoders' name for {@link AsciiChar}.
 */
public class CharToken extends AsciiChar {

    public CharToken(char c) {
        super(c);
    }
}
