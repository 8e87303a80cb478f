package com.soldanor.client.request;

import com.soldanor.dispatch2.CallbackContext;
import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.InvocationTarget;
import com.soldanor.dispatch2.Invokable;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.reflect.Resource;
import com.soldanor.threading.AbstractDispatchPool;

/**
 * Operation that is performed via a pool of dispatch threads.
 */
public class BaseOperation extends AbstractSubscriptionTask {

    /**
     * Protected because GuardedOperation reads the pool's async flag.
     */
    protected final AbstractDispatchPool wrapper;
    private final boolean enabled;

    /**
     * Creates a new instance of a <tt>BaseOperation</tt>
     * 
     * @param wrapper
     *            the pool of dispatch threads that will be used
     * @param enabled
     *            true to dispatch even when already running on the pool
     */
    public BaseOperation(AbstractDispatchPool wrapper,
            boolean enabled) {
        this.wrapper = wrapper;
        this.enabled = enabled;
    }

    /**
     * Creates a new instance of a <tt>BaseOperation</tt>
     * 
     * @param wrapper
     *            the pool of dispatch threads that will be used
     * @param enabled
     *            true to dispatch even when already running on the pool
     * @param owner
     *            the parent scope object.
     * @param name
     *            the name of this object.
     */
    public BaseOperation(AbstractDispatchPool wrapper, boolean enabled, Resource owner,
            String name) {
        super(owner, name);
        this.wrapper = wrapper;
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Outcome invokeImpl(InvocationTarget o, Invokable f1, Invokable f2, Object[] args,
            AsyncExecutor exexutor) {

        // With no pool nothing runs, and null is returned instead of an outcome.
        if (wrapper == null) return null;

        // Unless enabled, nothing is dispatched when already running on this pool

        if (!enabled && AbstractDispatchPool.currentPool() == wrapper) return null;

        // Stays false if invokeBody throws, so release receives false in that case.
        boolean acquired = false;
        // Acquire runs outside the try, so if acquire itself throws, release is not called.
        acquire();

        try {

            invokeBody(o, f1, f2, args, exexutor);

            acquired = true;

        } finally {

            release(acquired);

        }

        // Reached only when invokeBody returned normally; an exception from invokeBody propagates
        // after release.
        return defaultOutcome();

    }

    /**
     * Intended tasks must be wrapped using framed dispatch pool
     * 
     * @param o
     *            invokable instance
     * @param f1
     *            success handler
     * @param f2
     *            error handler
     * @param args
     *            arguments
     * @param task
     *            the intended task to execute once the operation completes
     */
    protected void invokeBody(InvocationTarget o, Invokable f1, Invokable f2, Object[] args,
            AsyncExecutor task) {

        boolean success = false;

        // The flag handed to ScheduledCallback is true only for pools that are not async.
        success = !wrapper.async;

        wrapper.execute(new ScheduledCallback(this, success, o, f1, f2, args, task));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isAsync() {
        return true;
    }

    /**
     * Static bridge so ScheduledCallback can call the protected runWith.
     */
    static void invokeScheduled(BaseOperation operation, InvocationTarget o, Invokable f1,
            Invokable f2, Object[] args, CallbackContext context) {
        operation.runWith(o, f1, f2, args, context);
    }
}
