package com.soldanor.kernel.subscription;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.soldanor.subscription.Connection;

/**
 * The table of a session's subscription of an item: the subscription it delivers to, the events
 * pending for it, and the timeout after which they are dropped.
 */
public class ItemTable {

    public final Source source;
    private final List<Long> events = new ArrayList<>();
    private TimerTask timeout;

    public ItemTable(Connection connection) {
        this.source = new Source(connection);
    }

    /**
     * An event of the subscription is pending.
     */
    public synchronized void notifyEvent(long id) {
        events.add(id);
    }

    /**
     * Drops the pending events at the given time, unless cleared before.
     */
    public synchronized void scheduleTimeout(long timeoutAt, Timer scheduler) {
        if (timeout != null) {
            timeout.cancel();
        }
        timeout = new TimerTask() {
            @Override
            public void run() {
                clear();
            }
        };
        scheduler.schedule(timeout, new Date(timeoutAt));
    }

    /**
     * Drops the pending events and the timeout.
     */
    public synchronized void clear() {
        events.clear();
        if (timeout != null) {
            timeout.cancel();
            timeout = null;
        }
    }

    /**
     * The subscription that the table delivers to.
     */
    public static final class Source {
        private final Connection connection;

        Source(Connection connection) {
            this.connection = connection;
        }

        public Connection getConnection() {
            return connection;
        }
    }
}
