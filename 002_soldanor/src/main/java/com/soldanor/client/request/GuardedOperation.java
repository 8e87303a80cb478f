package com.soldanor.client.request;

import com.soldanor.dispatch2.CallbackContext;
import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.InvocationTarget;
import com.soldanor.dispatch2.Invokable;
import com.soldanor.reflect.Resource;
import com.soldanor.threading.AbstractDispatchPool;

/**
 * Operation that, when a handler is set, is always executed through the dispatch pool
 */
public class GuardedOperation<T extends Exception> extends BaseOperation {

    private final IndexedAction<T> handler;

    /**
     * Creates a new instance of a <tt>Guarded</tt> operation
     * 
     * @param pool
     *            the dispatch pool to use for invocation
     * @param handler
     *            the handler used by this operation, may be null
     * @throws T
     *             if an exception is encoutered
     */
    public GuardedOperation(AbstractDispatchPool pool, IndexedAction<T> handler)
            throws T {
        super(pool,true);
        this.handler = handler;
    }

    /**
     * Creates a new instance of a <tt>Guarded</tt> operation
     * 
     * @param pool
     *            the dispatch pool to use for invocation
     * @param handler
     *            the handler used by this operation, may be null
     * @param owner
     *            the parent scope object.
     * @param name
     *            the name of this object.
     * @throws T
     *             if an exception is encoutered
     */
    public GuardedOperation(AbstractDispatchPool pool, IndexedAction<T> handler,
            Resource owner, String name) throws T {
        super(pool,true,owner,name);
        this.handler = handler;
    }

    @Override
    protected void invokeBody(InvocationTarget o, Invokable f1, Invokable f2,
            Object[] args, AsyncExecutor task) {

        // The token is read before any dispatch, so the branch below can tell whether this call
        // runs inside a frame.
        String token = Frame.getToken();

        // With no handler, the base dispatch runs first. Inside a frame that is all that happens;
        // outside one, execution falls through and the retry loop is also queued.
        if (handler == null) {
            super.invokeBody(o, f1, f2, args, task);
            if (token != null) {
                return;
            }
        }

        // The retry loop is only meant for pools that are not async; this is checked only when
        // assertions are enabled.
        assert !wrapper.async;

        wrapper.execute(new RetryLoopTask(this, task, o, f1, f2, args));

    }

    /**
     * Static bridges let package helpers such as RetryLoopTask read the private handler and call
     * the protected completion and invocation methods.
     */
    static IndexedAction getHandler(GuardedOperation operation) {
        return operation.handler;
    }

    static void forwardFailure(GuardedOperation operation, CallbackContext context, Throwable e) {
        operation.completeWith(context, e);
    }

    static void invokeGuarded(GuardedOperation operation, InvocationTarget o, Invokable f1,
            Invokable f2, Object[] args, CallbackContext context) {
        operation.runWith(o, f1, f2, args, context);
    }

}
