package com.soldanor.net.channel;

import com.soldanor.client.encoding.EncodingInfo;

/**
 * A {@link Transport} that content is written to in chunks: each chunk is a header and a payload,
 * the last one closes the content.
 */
public interface Connection extends Transport {

    /**
     * @return the encoding of the content on this connection
     */
    EncodingInfo getContext();

    /**
     * @return whether a content may be split over several chunks
     */
    boolean acceptsChunks();

    /**
     * @return whether a chunked content was started and not closed
     */
    boolean hasOpenChunk();

    void writeChunk(byte[] header, int headerLength, byte[] payload, int length, boolean last, boolean flush);

    /**
     * Writes the last chunk of a content; the listener is told when it is written.
     *
     * @return whether the stream has ended
     */
    boolean writeLast(byte[] header, int headerLength, byte[] payload, int length, Channel listener,
            boolean chunked, boolean flush);
}
