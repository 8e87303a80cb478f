package com.soldanor.client.encoding;

import java.nio.charset.Charset;

/**
 * The charsets of a content.
 */
public interface EncodingInfo {

    Charset getCharset();

    /**
     * @return the charset of the content's body
     */
    Charset getBodyCharset();
}
