package com.soldanor.push.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.reflect.AsciiLine;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/**
 * A connection's flags and settings are copied as they stand: later changes of the source don't
 * reach the copy.
 */
class ConnectionSnapshotTest {

    static class LiveFlags implements ConnectionFlags {
        boolean readable = true;
        boolean writable = false;
        boolean retained = true;

        public boolean isReadable() {
            return readable;
        }

        public boolean isWritable() {
            return writable;
        }

        public boolean isRetained() {
            return retained;
        }
    }

    static class LiveSettings implements ConnectionSettings {
        int port = 8080;
        int bufferSize = 4096;
        boolean enabled = true;
        final Callback callback = () -> { };

        public InetAddress getAddress() {
            return InetAddress.getLoopbackAddress();
        }

        public int getPort() {
            return port;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public AsciiLine getLine() {
            return null;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Callback getCallback() {
            return callback;
        }
    }

    @Test
    void flagsCopyKeepsTheValuesOfTheCopyTime() {
        LiveFlags live = new LiveFlags();
        ConnectionFlags copy = live.copy();
        live.readable = false;
        live.writable = true;
        live.retained = false;

        assertNotSame(live, copy);
        assertTrue(copy.isReadable());
        assertFalse(copy.isWritable());
        assertTrue(copy.isRetained());
        assertTrue(copy.copy().isRetained());
    }

    @Test
    void settingsCopyKeepsTheValuesOfTheCopyTime() {
        LiveSettings live = new LiveSettings();
        ConnectionSettings copy = live.copy();
        live.port = 9090;
        live.bufferSize = 0;
        live.enabled = false;

        assertEquals(InetAddress.getLoopbackAddress(), copy.getAddress());
        assertEquals(8080, copy.getPort());
        assertEquals(4096, copy.getBufferSize());
        assertTrue(copy.isEnabled());
        assertSame(live.callback, copy.getCallback());
    }
}
