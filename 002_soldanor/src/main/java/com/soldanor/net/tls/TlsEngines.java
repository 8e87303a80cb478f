package com.soldanor.net.tls;

import javax.net.ssl.SSLEngine;

/**
 * Gives the listeners the engine of a {@link TlsChannel}, to apply their TLS settings to it.
 */
public final class TlsEngines {

    private TlsEngines() {
    }

    public static SSLEngine engineOf(TlsChannel channel) {
        return TlsChannel.getEngine(channel);
    }
}
