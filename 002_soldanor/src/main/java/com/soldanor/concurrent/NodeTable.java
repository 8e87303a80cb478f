package com.soldanor.concurrent;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Registry of resources, each held by a {@link Ticket} linked into a list.
 * A ticket released with {@code unlock} is unlinked at once; one released without it is only
 * marked done, and stays linked until {@link #drain()} unlinks it.
 */
public class NodeTable<T> {

    // Sentinel: head.next is the first ticket, head.prev the last.
    private final Ticket head = new Ticket(this);
    private long lastStamp;
    private int size;

    public NodeTable() {
        Ticket.nextOf(head).set(head);
        Ticket.prevOf(head).set(head);
    }

    /**
     * Registers a resource.
     * @return the ticket that releases it
     */
    public synchronized Ticket acquire(Object value) {
        Ticket ticket = new Ticket(this);
        Ticket.setValue(ticket, value);
        Ticket.setStamp(ticket, ++lastStamp);
        Ticket last = (Ticket) Ticket.prevOf(head).get();
        Ticket.prevOf(ticket).set(last);
        Ticket.nextOf(ticket).set(head);
        Ticket.nextOf(last).set(ticket);
        Ticket.prevOf(head).set(ticket);
        size++;
        return ticket;
    }

    /**
     * @return the number of linked tickets
     */
    public synchronized int size() {
        return size;
    }

    /**
     * Unlinks the done tickets.
     * @return how many were unlinked
     */
    synchronized int drain() {
        int count = 0;
        Ticket ticket = (Ticket) Ticket.nextOf(head).get();
        while (ticket != head) {
            Ticket next = (Ticket) Ticket.nextOf(ticket).get();
            if (Ticket.isDone(ticket)) {
                unlink(ticket);
                count++;
            }
            ticket = next;
        }
        return count;
    }

    private void unlink(Ticket ticket) {
        AtomicReference prev = Ticket.prevOf(ticket);
        AtomicReference next = Ticket.nextOf(ticket);
        Ticket before = (Ticket) prev.get();
        Ticket after = (Ticket) next.get();
        Ticket.nextOf(before).set(after);
        Ticket.prevOf(after).set(before);
        prev.set(null);
        next.set(null);
        size--;
    }

    /**
     * Releases the resource of a ticket: marks it done and, with {@code unlock}, unlinks it.
     * @return the resource
     * @throws IllegalStateException if the ticket was already released
     */
    static Object releaseTicket(NodeTable table, Ticket ticket, boolean unlock) {
        synchronized (table) {
            if (Ticket.isDone(ticket)) {
                throw new IllegalStateException("Ticket " + Ticket.stampOf(ticket) + " already released");
            }
            Ticket.setDone(ticket, true);
            if (unlock) {
                table.unlink(ticket);
            }
            return Ticket.valueOf(ticket);
        }
    }
}
