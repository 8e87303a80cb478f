package com.soldanor.session2;

/**
 * Starts the encoding of contents.
 */
public final class Encoders {

    private Encoders() {
    }

    /**
     * @return the position the content is encoded from: its start
     */
    public static long init(Content content) {
        return 0;
    }
}
