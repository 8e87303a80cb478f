/*
 * Slot backed by a Ticket. Release releases and unlocks the ticket through await(true), checks
 * under assertions that the returned value is the stored one, and returns it. Unlike
 * RegistryHandle, it does not clear the ticket.
 */
package com.soldanor.concurrent;

class TicketSlot extends Slot {

    final Ticket ticket;
    final Object value;
    final SlotPool pool;

    static final boolean checkAssertions = SlotPool.class.desiredAssertionStatus();

    TicketSlot(SlotPool pool, Ticket ticket, Object value) {
        super(pool);
        this.pool = pool;
        this.ticket = ticket;
        this.value = value;
    }

    @Override
    public Object release() {
        Object result = ticket.await(true);

        // Verification
        if (checkAssertions) {
            if (result != this.value) {
                throw new AssertionError();
            }
        }
        return result;
    }
}
