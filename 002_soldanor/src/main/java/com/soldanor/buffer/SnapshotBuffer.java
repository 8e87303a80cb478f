package com.soldanor.buffer;

import com.soldanor.init.Platform;

/**
 * The flags of the snapshot writing; none is set until a mode sets them.
 */
final class SnapshotBuffer {
    private static volatile Platform[] flags;

    private SnapshotBuffer() {
    }

    static Platform[] getFlags() {
        return flags;
    }

    static void setFlags(Platform[] value) {
        flags = value;
    }
}
