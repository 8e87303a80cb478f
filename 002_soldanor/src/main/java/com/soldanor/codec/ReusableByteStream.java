/*
 * ByteArrayOutputStream that hands out its backing array so callers can avoid copying it.
 */
package com.soldanor.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ByteArrayOutputStream that exposes its internal buffer.
 */
public class ReusableByteStream extends ByteArrayOutputStream {
    public ReusableByteStream() {
        super();
    }
    public ReusableByteStream(int size) {
        super(size);
    }
    
    public byte[] getBuffer() {
        // Returns the live array, not a copy; only the first size() bytes are valid.
        return buf;
    }
    
    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
            assert false;
        }
    }
}
