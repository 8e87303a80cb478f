package com.soldanor.net.channel;

import com.soldanor.init.ProxyLogger;
import com.soldanor.util.log.Logger;

import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A listener of the server: its settings, its logs and its number.
 */
public abstract class ServerBase {
    private static final AtomicInteger count = new AtomicInteger();

    /** The log of the listener's work. */
    protected static final Logger log = Logger.getLogger("com.soldanor", "net", "accept");
    /** The log of the listener's start and of its configuration. */
    protected static final Logger mainLog = Logger.getLogger("com.soldanor", "net", null);

    protected final ServerConfig config;
    protected final int listenerId = count.incrementAndGet();

    protected ServerBase(ServerConfig config) {
        this.config = config;
    }

    /**
     * Starts accepting connections: releases done once started, then waits for ready (either may be null).
     */
    public abstract void start2(Semaphore done, Semaphore ready, ProxyLogger logger);

    /**
     * Stops accepting connections.
     */
    public abstract void stop();

    /**
     * A connection could not be accepted; the listener goes on.
     */
    protected void handleAcceptFailure(IOException e) {
        log.error("Failed to accept a connection on " + config.name, e);
    }
}
