/*
 * Keeps one process-wide count of current sessions, read through the single shared instance.
 */
package com.soldanor.monitor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server's count of its current sessions.
 */
public class ServerMonitor {

    private static final ServerMonitor instance = new ServerMonitor();

    /**
     * Atomic, so a read from any thread sees the latest count.
     */
    private final AtomicInteger sessions = new AtomicInteger();

    public static ServerMonitor getInstance() {
        return instance;
    }

    public int getCurrentSessions() {
        return sessions.get();
    }
}
