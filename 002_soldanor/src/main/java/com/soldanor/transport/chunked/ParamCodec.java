package com.soldanor.transport.chunked;

import com.soldanor.reflect.AsciiLine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes the values of the parameters of a request, encoded as in a form.
 */
public class ParamCodec {

    private ParamCodec() {
    }

    /**
     * @return the value with its escapes decoded in the named charset
     * @throws RequestException if the charset is not known or the value is not well encoded
     */
    public static AsciiLine decode(AsciiLine value, String charset) throws RequestException {
        try {
            return AsciiLine.of(URLDecoder.decode(value.asString(), charset));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new RequestException("Cannot decode parameter value " + value + ": " + e.getMessage());
        }
    }
}
