package com.soldanor.push;

import com.soldanor.reflect.QueuedTask;
import com.soldanor.reflect.TaskQueue;
import com.soldanor.reflect.threading.TimeListener;

/**
 * Drives the timers and retries of the push layer's sessions: it makes the listeners that a timer
 * tells of a session's expiry and ticks, and the tasks that retry a session on its queue.
 */
public class SessionManager {

    private final TaskQueue queue;

    public SessionManager(TaskQueue queue) {
        this.queue = queue;
    }

    public TimeListener expiryListener(SessionHandler session) {
        return new ExpiryForwarder(session);
    }

    public TimeListener tickListener(SessionHandler session) {
        return new TickForwarder(session);
    }

    /** Queues a task that retries the session once it can, and then leaves the queue. */
    public QueuedTask retry(SessionHandler session, String label) {
        return new RetryTask(this, queue, label, session);
    }
}
