package com.soldanor.concurrent;

/**
 * Element extending the {@link Slot} class, with the additional
 * {@code sequence} field allowing the definition of a sequencing among
 * slots assigned to the same {@link SlotPool}.
 */
class SequencedSlot extends Slot implements Comparable<SequencedSlot> {

    final Object value;
    final SlotPool pool;

    private final long sequence;

    static final boolean checkAssertions = SlotPool.class.desiredAssertionStatus();

    SequencedSlot(SlotPool pool, Object value) {
        super(pool);
        this.pool = pool;
        this.value = value;
        this.sequence = SlotPool.sequenceOf(pool).incrementAndGet();
    }

    @Override
    public Object release() {
        Object removed = SlotPool.slotsOf(pool).remove(this);

        // Verification
        if (checkAssertions) {
            if (removed != this.value) {
                throw new AssertionError();
            }
        }
        return removed;
    }

    @Override
    public int compareTo(SequencedSlot other) {
        return Long.compare(this.sequence, other.sequence);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
}
