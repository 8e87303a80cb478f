package com.soldanor.dispatch;

/**
 * The server as the dispatch classes see it: the logger of their failures.
 */
public class ServerContext {

    private static final ServerContext shared = new ServerContext(new DispatchLogger("com.soldanor.dispatch"));

    private final DispatchLogger logger;

    public ServerContext(DispatchLogger logger) {
        this.logger = logger;
    }

    /**
     * @return the context of the server's sessions
     */
    public static ServerContext shared() {
        return shared;
    }

    public DispatchLogger getLogger() {
        return logger;
    }

    /**
     * Runs the action for the context (i.w.QueuedAction, a queued task of an action).
     */
    public static void run(ServerContext owner, Runnable action) {
        action.run();
    }

    static ServerContext getEnvironment(ServerContext owner) {
        return owner;
    }
}
