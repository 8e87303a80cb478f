/*
 * Static factories that let code outside the package build read, write and send results, whose
 * constructors are package-private. Each method passes its arguments to the matching constructor
 * unchanged and in the same order, and the private constructor keeps the class from being
 * instantiated.
 */
package com.soldanor.net.tls;

import com.soldanor.net.channel.ByteBufferHolder;

/**
 * Creates the results of the reads and writes of the connections.
 */
public final class ResultFactory {

    private ResultFactory() {
    }

    public static ReadOutcome readOutcome(ByteBufferHolder buffer, ReadResult result) {
        return new ReadOutcome(buffer, result);
    }

    public static ReadResult readResult(boolean closed, boolean handshaking, boolean needsWrite, boolean pending) {
        return new ReadResult(closed, handshaking, needsWrite, pending);
    }

    public static WriteResult writeResult(boolean closed, boolean stored, ReadResult read) {
        return new WriteResult(closed, stored, read);
    }

    public static SendResult sendResult(boolean complete, boolean consumed, boolean produced, boolean closed) {
        return new SendResult(complete, consumed, produced, closed);
    }
}
