package com.soldanor.rope;

import com.soldanor.init.ProxyLogger;

/**
 * Base of the chunked contents; traces the chunks written.
 */
public class ChunkBase {

    private static final ProxyLogger logger = ProxyLogger.getLogger(ChunkBase.class.getName());

    /**
     * The smallest chunk a content is split into.
     */
    static final int MIN_CHUNK_SIZE = 1024;

    protected int getMinChunkSize() {
        return MIN_CHUNK_SIZE;
    }

    /**
     * Logs a chunk written, at trace level: its header and its first {@code length} payload bytes.
     */
    static void trace(String tag, byte[] header, byte[] payload, int length) {
        if (logger.isTraceEnabled()) {
            logger.trace(tag + " chunk, header " + hex(header, header.length) + ", " + length + " bytes: "
                    + hex(payload, Math.min(length, payload.length)));
        }
    }

    private static String hex(byte[] bytes, int length) {
        StringBuilder text = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            text.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        return text.toString();
    }
}
