package com.soldanor.rope;

/**
 * Adds the bytes to the codec's total, not to its counted (content) bytes.
 */
final class DefaultHandler implements Handler {

    private final BaseCodec codec;

    DefaultHandler(BaseCodec codec) {
        this.codec = codec;
    }

    @Override
    public void add(int bytes) {
        BaseCodec.addCountFor(codec, bytes, false);
    }
}
