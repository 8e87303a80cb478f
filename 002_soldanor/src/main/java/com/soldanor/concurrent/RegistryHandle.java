/*
 * Handle for the node mode of RefCountedRegistry. On release it passes the unlock flag to the
 * ticket's await and, with assertions on, checks that the registered value came back. It then
 * clears the ticket.
 */
package com.soldanor.concurrent;

class RegistryHandle extends LockHandle {

    final Ticket state;
    final Object value;
    final RefCountedRegistry registry3;

    static final boolean checkAssertions = RefCountedRegistry.class.desiredAssertionStatus();

    RegistryHandle(RefCountedRegistry referenceTable,
             Ticket state,
             Object value) {
        super(referenceTable);
        this.registry3 = referenceTable;
        this.state = state;
        this.value = value;
    }

    @Override
    public void release(boolean unlock) {
        Object result = state.await(unlock);

        // ASSERTION
        if (checkAssertions) {
            if (result != this.value) {
                throw new AssertionError();
            }
        }
        // This must follow await: with assertions on, clear fails unless the ticket is done.
        state.clear();
    }
}
