package com.soldanor.dispatch;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

import com.soldanor.common.metadata.AccessException;
import com.soldanor.common.metadata.LimitException;
import com.soldanor.server.RequestException;
import com.soldanor.server.ResourceException;
import com.soldanor.session.Session;
import com.soldanor.session.errors.SessionException;

/**
 * Opens sessions on a client connection: at once ({@link #connect}), or queued per item and started
 * one at a time, a while after the first is queued ({@link #enqueue}). The opening calls run in the
 * executor; the timer schedules the drains of the queues.
 */
public class SubscriptionUpdater {

    private final ClientConnection connection;
    private final ExecutorService executor;
    private final Timer timer;
    private final long delay;
    private final Listener listener;

    /**
     * @param delay the milliseconds between the first session queued for an item and the drain
     */
    public SubscriptionUpdater(ClientConnection connection, ExecutorService executor, Timer timer, ServerContext context,
            long delay) {
        this.connection = connection;
        this.executor = executor;
        this.timer = timer;
        this.delay = delay;
        this.listener = new Listener(ServerContext.shared(), context);
    }

    /**
     * Opens the session in the executor.
     */
    public void connect(Session session, boolean persistent) {
        executor.submit(new ConnectTask(this, session, persistent));
    }

    /**
     * Queues the session for the item; the queue is drained after the delay.
     */
    public synchronized void enqueue(ScheduledItem item, Session session, boolean persistent) {
        item.queue.add(new SessionResult(session, persistent));
        if (!item.scheduled) {
            item.scheduled = true;
            timer.schedule(new FlushTask(this, item), delay);
        }
    }

    private PendingCall startSubscription(Session session, boolean persistent, String name)
            throws AccessException, LimitException {
        try {
            return connection.openSession(session, persistent);
        } catch (RequestException | SessionException e) {
            ResourceException failure = new ResourceException("The session could not be opened: " + session);
            failure.initCause(e);
            PendingCall failed = new PendingCall(name);
            failed.setFirstError(failure);
            return failed;
        }
    }

    // under the lock
    private void scheduleDrain(ScheduledItem item) {
        item.started = false;
        timer.schedule(new PollTask(this, item), 0L);
    }

    private synchronized SessionResult takeNextUpdate(ScheduledItem item) {
        return item.queue.poll();
    }

    /**
     * The session of the item was started, or failed: the next one may go.
     */
    synchronized void release(ScheduledItem item) {
        if (!item.queue.isEmpty()) {
            scheduleDrain(item);
        } else {
            item.started = false;
        }
    }

    private void handleFailure(ScheduledItem item, Throwable failure) {
        listener.getServer().getLogger().logError("A session could not be started", failure);
        release(item);
    }

    static PendingCall invokeStartSubscription(SubscriptionUpdater updater, Session session, boolean persistent,
            String name) throws AccessException, LimitException {
        return updater.startSubscription(session, persistent, name);
    }

    static void invokeScheduleDrain(SubscriptionUpdater updater, ScheduledItem item) {
        updater.scheduleDrain(item);
    }

    public static SessionResult invokeTakeNextUpdate(SubscriptionUpdater updater, ScheduledItem item) {
        return updater.takeNextUpdate(item);
    }

    public static void invokeHandleFailure(SubscriptionUpdater updater, ScheduledItem item, Throwable failure) {
        updater.handleFailure(item, failure);
    }

    static Listener getListener(SubscriptionUpdater updater) {
        return updater.listener;
    }

    public static ExecutorService getTaskExecutor(SubscriptionUpdater updater) {
        return updater.executor;
    }

    /**
     * The contexts whose loggers the updater's tasks log their failures to: the server's, and the
     * connection's.
     */
    static final class Listener {
        private final ServerContext server;
        private final ServerContext context;

        Listener(ServerContext server, ServerContext context) {
            this.server = server;
            this.context = context;
        }

        ServerContext getServer() {
            return server;
        }

        ServerContext getContext() {
            return context;
        }
    }
}
