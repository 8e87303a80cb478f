package com.soldanor.net.channel;

/**
 * How the connections handle their buffers.
 */
final class BufferSettings {
    static final BufferSettings current = new BufferSettings(true);

    /** Whether a connection keeps its released buffers for its next reads and writes. */
    final boolean reuseBuffers;

    BufferSettings(boolean reuseBuffers) {
        this.reuseBuffers = reuseBuffers;
    }
}
