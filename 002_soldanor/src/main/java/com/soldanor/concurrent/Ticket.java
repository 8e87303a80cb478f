package com.soldanor.concurrent;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Lock data for a single registered resource, linked to other tickets
 * through the {@code prev} and {@code next} references.
 * <p>
 * Besides the links, the ticket contains the {@code value} and a
 * {@code stamp} used to identify the resource, and a {@code done} flag.
 */
public class Ticket {

    // Set to null in "clear()".
    private Object value;
    private final AtomicReference<Ticket> prev;
    private final AtomicReference<Ticket> next;
    private volatile boolean done;
    private long stamp;

    static final boolean checkAssertions = NodeTable.class.desiredAssertionStatus();

    final NodeTable pool;

    public Ticket(NodeTable pool) {
        this.pool = pool;
        this.value = null;
        this.prev = new AtomicReference<Ticket>(null);
        this.next = new AtomicReference<Ticket>(null);
        this.done = false;
        this.stamp = 0;
    }


    public Object await(boolean unlock) {
        return NodeTable.releaseTicket(pool, this, unlock);
    }

    public void clear() {
        // Check: clearing is only allowed once the ticket is done
        if (checkAssertions) {
            if (!done) {
                throw new AssertionError();
            }
        }
        value = null;
    }

    static Object valueOf(Ticket ticket) {
        return ticket.value;
    }

    static Object setValue(Ticket ticket, Object value) {
        ticket.value = value;
        return value;
    }

    static AtomicReference prevOf(Ticket ticket) {
        return ticket.prev;
    }

    static AtomicReference nextOf(Ticket ticket) {
        return ticket.next;
    }

    static long stampOf(Ticket ticket) {
        return ticket.stamp;
    }

    static long setStamp(Ticket ticket, long stamp) {
        ticket.stamp = stamp;
        return stamp;
    }

    static boolean isDone(Ticket ticket) {
        return ticket.done;
    }

    static boolean setDone(Ticket ticket, boolean done) {
        ticket.done = done;
        return done;
    }
}
