package com.soldanor.session2;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes ASCII text into a session's buffer.
 */
public class ByteArrayInput extends EncodedWriter {

    public ByteArrayInput(ByteArrayOutputStream buffer) {
        super(buffer, StandardCharsets.US_ASCII);
    }
}
