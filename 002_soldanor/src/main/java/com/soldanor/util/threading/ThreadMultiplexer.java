package com.soldanor.util.threading;

import com.soldanor.init.ProxyLogger;
import com.soldanor.kext.KextMultiplexer;

/**
 * The server's thread multiplexer for subjects of type S.
 */
public class ThreadMultiplexer<S> implements KextMultiplexer<S> {

    public ThreadMultiplexer(String suffixName, int maxIdleSecs, int sampleTimeSecs,
            ClassLoader contextClassLoader, boolean daemon, ProxyLogger logger) {
    }
}
