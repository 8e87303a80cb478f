package com.soldanor.session2;

import com.soldanor.client.encoding.EncodingInfo;
import com.soldanor.client.encoding.EncodingOptions;

/**
 * Starts the decoding of contents.
 */
public final class Decoders {

    private Decoders() {
    }

    /**
     * @return the position the content is decoded from: its start
     */
    public static long init(Content content, EncodingInfo encoding, StreamSession session, EncodingOptions options) {
        return 0;
    }
}
