package com.soldanor.client.request;

import com.soldanor.reflect.Resource;

/**
 * Asynchronous task whose steps are driven by a <tt>RetryEngine</tt>.
 */
public abstract class AbstractQueuedTask<E1 extends Exception> extends
        TracedSingleErrorTask<E1> implements Operation {

    /**
     * One engine per task, bound to this task at construction; maxAttempts is passed through
     * unchanged.
     */
    private final RetryEngine queue;

    /**
     * 
     * Creates a new instance of <tt>AbstractQueuedTask</tt> that can perform a maximum number of attemps
     * 
     * @param maxAttempts
     *            number of retries for this task
     */
    public AbstractQueuedTask(int maxAttempts) {
        this.queue = new RetryEngine(maxAttempts, this);
    }

    /**
     * Creates a new instance of <tt>AbstractQueuedTask</tt> that can perform a maximum number of attemps
     * 
     * @param maxAttempts
     *            number of retries for this task
     * @param parent
     *            the resource that will own this item
     * @param name
     *            the name of this object.
     */
    public AbstractQueuedTask(int maxAttempts, Resource parent, String name) {
        super(parent, name);
        this.queue = new RetryEngine(maxAttempts, this);
    }

    /**
     * Starts the retry engine with a new frame
     */
    @Override
    public final void run() {
        // Every run starts the engine with a fresh RFrame, so a second run does not reuse the
        // state of the first.
        queue.start(new QueuedFrame(this));
    }

    /**
     * Tries a step of a retry operation
     */
    @Override
    public final boolean tryStep(int attempt, Frame pending) throws E1 {
        // The cast assumes the engine only passes back frames started by run; any other Frame type
        // throws ClassCastException.
        boolean ret = step(attempt, (QueuedFrame) pending);
        return ret;
    }

    /**
     * Step of a retried operation.
     * @param attempt the attemp of the step
     * @param pending the related <tt>QueuedFrame</tt> with the retry operation
     * @return the result of the step
     * @throws E1 an exception can be signalled
     */
    public abstract boolean step(int attempt, QueuedFrame pending) throws E1;

    /**
     * Static accessor so package helpers can reach the private engine.
     */
    static RetryEngine getQueue(AbstractQueuedTask task) {
        return task.queue;
    }

}
