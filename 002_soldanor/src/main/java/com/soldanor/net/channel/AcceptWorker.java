/*
 * Runs a listener's accept loop, with that listener's connection factory, on a named daemon
 * thread. The thread ends in one of two logged ways: an AcceptException is logged as an error, and
 * a closed selector is logged as the stop.
 */
package com.soldanor.net.channel;

import com.soldanor.init.ProxyLogger;

import java.nio.channels.ClosedSelectorException;
import java.util.concurrent.Semaphore;

/**
 * The thread of a listener's accept loop; it ends when the listener is stopped.
 */
class AcceptWorker extends Thread {
    private static final ProxyLogger logger = ProxyLogger.getLogger("com.soldanor.net.accept");

    private final SocketListener listener;
    private final Semaphore done;
    private final Semaphore ready;

    AcceptWorker(SocketListener listener, String name, Semaphore done, Semaphore ready) {
        super(name);
        // Daemon, so this thread alone does not keep the JVM running.
        setDaemon(true);
        this.listener = listener;
        this.done = done;
        this.ready = ready;
    }

    @Override
    public void run() {
        try {
            SocketListener.runAcceptLoop(listener, done, ready, SocketListener.getConnectionFactory(listener));
        } catch (AcceptException e) {
            logger.error(e.getMessage(), e);
        } catch (ClosedSelectorException e) {
            logger.info(getName() + " stopped");
        }
    }
}
