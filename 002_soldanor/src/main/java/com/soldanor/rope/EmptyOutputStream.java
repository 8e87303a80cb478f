package com.soldanor.rope;

import java.io.ByteArrayOutputStream;

/**
 * A byte stream that stays empty: what is written to it is dropped.
 */
final class EmptyOutputStream extends ByteArrayOutputStream {

    EmptyOutputStream() {
        super(0);
    }

    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }

    @Override
    public void writeBytes(byte[] b) {
    }
}
