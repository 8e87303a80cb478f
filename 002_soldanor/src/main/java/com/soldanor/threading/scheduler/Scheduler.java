package com.soldanor.threading.scheduler;

import com.soldanor.util.sync.Dispatcher;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The {@link Dispatcher} of a {@link ThrottledTask}: the limits of its parent, with the counts of
 * its states added to the parent's last queue length.
 */
public class Scheduler implements Dispatcher {

    private final String name;

    private final Long idleTimeout;

    private final Dispatcher parent;

    private final CopyOnWriteArrayList<SessionState> states = new CopyOnWriteArrayList<SessionState>();

    public Scheduler(String name, Dispatcher parent) {
        this(name, null, parent);
    }

    public Scheduler(String name, Long idleTimeout, Dispatcher parent) {
        this.name = name;
        this.idleTimeout = idleTimeout;
        this.parent = parent;
    }

    /**
     * @return a new state whose count is added while it is held and not paused
     */
    public SessionState createState() {
        SessionState state = new SessionState();
        states.add(state);
        return state;
    }

    @Override
    public boolean isBounded() {
        return parent.isBounded();
    }

    @Override
    public boolean isEnabled() {
        return parent.isEnabled();
    }

    @Override
    public long getMaxQueueSize() {
        return parent.getMaxQueueSize();
    }

    @Override
    public void updateCount(int count) {
        parent.updateCount(count);
    }

    @Override
    public long getLastQueueSize() {
        long size = Math.max(parent.getLastQueueSize(), 0);
        for (SessionState state : states) {
            size += state.counted();
        }
        return size;
    }

    @Override
    public String toString() {
        return name + (idleTimeout != null ? " (idle " + idleTimeout + " ms)" : "");
    }
}
