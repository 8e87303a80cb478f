package com.soldanor.concurrent;

/**
 * Base for simple items to be stored by objects of the {@link SlotPool}
 * class.
 */
public abstract class Slot {

    final SlotPool owner;

    public Slot(SlotPool owner) {
        this.owner = owner;
    }

    public abstract Object release();

    /**
     * The same as {@link #release()}.
     */
    public Object remove() {
        return release();
    }

    public SlotPool getOwner() {
        return owner;
    }
}
