package com.soldanor.reflect;

/**
 * A task that is on a {@link TaskQueue} from its creation until it detaches.
 */
public abstract class QueuedTask {

    private final TaskQueue queue;
    private final String label;

    protected QueuedTask(TaskQueue queue, String label) {
        this.queue = queue;
        this.label = label;
        queue.add(this);
    }

    public abstract void execute();

    /** Takes the task off its queue. */
    public void detach() {
        queue.remove(this);
    }

    @Override
    public String toString() {
        return label;
    }
}
