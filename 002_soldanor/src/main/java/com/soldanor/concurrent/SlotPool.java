package com.soldanor.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds values in the order they were added; each is removed through the {@link Slot} returned when adding it.
 */
public class SlotPool<T> {

    private final AtomicLong sequence = new AtomicLong();

    private final ConcurrentSkipListMap<SequencedSlot, Object> slots = new ConcurrentSkipListMap<SequencedSlot, Object>();

    public Slot add(T value) {
        SequencedSlot slot = new SequencedSlot(this, value);
        slots.put(slot, value);
        return slot;
    }

    /**
     * @return the oldest value held, or null
     */
    @SuppressWarnings("unchecked")
    public T peek() {
        Map.Entry<SequencedSlot, Object> first = slots.firstEntry();
        return first != null ? (T) first.getValue() : null;
    }

    static AtomicLong sequenceOf(SlotPool pool) {
        return pool.sequence;
    }

    static Map slotsOf(SlotPool pool) {
        return pool.slots;
    }
}
