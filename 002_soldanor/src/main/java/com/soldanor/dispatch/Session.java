package com.soldanor.dispatch;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

import com.soldanor.diff.Request;
import com.soldanor.kernel.subscription.ItemTable;
import com.soldanor.metadata.ProtocolException;

/**
 * A session as its pending deliveries see it: whether it runs, the requests registered on its item
 * tables, and the timer of their timeouts. A session runs from its first subscription.
 */
public class Session {

    final State state = new State();
    final Subscriptions subscriptions = new Subscriptions();
    private final String id;
    private final Timer scheduler;

    public Session(String id, Timer scheduler) {
        this.id = id;
        this.scheduler = scheduler;
    }

    public String getId() {
        return id;
    }

    public Timer getScheduler() {
        return scheduler;
    }

    /**
     * Completes the requests registered since the last flush (start: the session has just started
     * running).
     */
    public void flush(boolean start) throws ProtocolException {
        for (Request request : subscriptions.take()) {
            request.complete(false);
        }
    }

    /**
     * Whether a session runs, and whether its deliveries are paused.
     */
    static final class State {
        private volatile boolean running;
        private volatile boolean paused;

        boolean isRunning() {
            return running;
        }

        boolean isPaused() {
            return paused;
        }
    }

    /**
     * The requests registered on the session's item tables, not flushed yet.
     */
    final class Subscriptions {
        private final Map<ItemTable, Request> pending = new LinkedHashMap<>();

        /**
         * Registers the request of a table; a table has one request pending at a time.
         */
        synchronized void register(ItemTable table, Request request, boolean start) throws ProtocolException {
            if (pending.containsKey(table)) {
                throw new ProtocolException("A request of the table is pending already: " + id);
            }
            pending.put(table, request);
            if (start) {
                state.running = true;
            }
        }

        synchronized Request[] take() {
            Request[] requests = pending.values().toArray(new Request[0]);
            pending.clear();
            return requests;
        }
    }
}
