package com.soldanor.session2;

import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.init.ProxyLogger;
import com.soldanor.kernel.queue.EndpointQueue;
import com.soldanor.net.channel.ChannelError;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The client side of a session's protocol: its state, the handler of its failed binds, and the work
 * that waits for a bind to succeed.
 */
class ProtocolClient {

    private static final ProxyLogger logger = ProxyLogger.getLogger("com.soldanor.session2");

    private final State state;
    private final FailureHandler failureHandler;
    final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();

    ProtocolClient(State state, FailureHandler failureHandler) {
        this.state = state;
        this.failureHandler = failureHandler;
    }

    State getState() {
        return state;
    }

    static ProxyLogger logger() {
        return logger;
    }

    /**
     * Readies the decoding of a response.
     */
    static void prepare() {
    }

    static void reportProblem(ProtocolClient client, String report) {
        logger.warn("Protocol problem on " + client.state.getName() + ": " + report);
    }

    static FailureHandler failureHandler(ProtocolClient client) {
        return client.failureHandler;
    }

    /**
     * Runs the work that waited for a bind to succeed.
     */
    static void runPending(ProtocolClient client) {
        for (Runnable work; (work = client.pending.poll()) != null;) {
            work.run();
        }
    }

    /**
     * Handles a bind that failed.
     */
    interface FailureHandler {

        Outcome onBindFailure(boolean networkError, boolean noData, ChannelError error, Throwable failure,
                AsyncExecutor exec) throws StreamException;
    }

    /**
     * Whether the session is broken.
     */
    static class Status {

        private volatile boolean broken;

        boolean isBroken() {
            return broken;
        }

        void setBroken(boolean broken) {
            this.broken = broken;
        }
    }

    /**
     * The state of the session: its name, status, endpoints, and the response data loaded.
     */
    static class State {

        private final String name;
        private final Status status = new Status();
        private final EndpointQueue queue;
        private volatile byte[] data;

        State(String name, EndpointQueue queue) {
            this.name = name;
            this.queue = queue;
        }

        String getName() {
            return name;
        }

        Status getStatus() {
            return status;
        }

        EndpointQueue getQueue() {
            return queue;
        }

        /**
         * Loads the data of a response.
         */
        void load(byte[] data) {
            this.data = data;
        }

        /**
         * @return the data loaded, which it forgets
         */
        byte[] take() {
            byte[] taken = data;
            data = null;
            return taken;
        }
    }
}
