package com.soldanor.session2;

import com.soldanor.client.ContentWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Writes text into a byte stream in a charset.
 */
public class EncodedWriter extends OutputStreamWriter implements ContentWriter {

    public EncodedWriter(OutputStream out, Charset charset) {
        super(out, charset);
    }
}
