package com.soldanor.transport.chunked;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Inflates a body of the "deflate" content encoding.
 */
class RawInflateStream extends InflaterInputStream {

    RawInflateStream(ChunkedBodyDecoder decoder, InputStream in, Inflater inflater, int size) {
        super(in, inflater, Math.max(size, 1));
    }

}
