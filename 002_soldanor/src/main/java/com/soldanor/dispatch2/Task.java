package com.soldanor.dispatch2;

import com.soldanor.init.Platform;

/**
 * <p>
 * A unit of processing whose body is implemented by {@link #start()}.
 *
 * <p>
 * The task notifies its handler through {@link #complete()}, {@link #raise(Exception)} or
 * {@link #signalError(Throwable)}; only one of them may be called, and only once.
 */
public abstract class Task {

    // state
    //
    private boolean started = false; // synchronized
    private boolean finished = false;
    // implementation
    //
    private CallbackContext handler;
    private TaskInvoker invoker;
    private static Platform[] pool;
    static {
        // The pool starts as a five-slot array, so getPool returns non-null until setPool(null) is
        // called.
        if (getPool() == null)
            setPool(new Platform[5]);
    }


    /**
     * Implements the body of a custom task.
     */
    protected abstract void start();


    /**
     * Makes this {@link Task} completed and notifies its handler.
     */
    protected void complete() {
        Platform[] val = getPool();

        synchronized (this) {
            // complete may be called only after the task has been started, and only once.
            assert started;
            assert !finished;

            // flag finished
            finished = true;

            // The invoker is non-null only for tasks created by createInvoker. The stored call
            // runs under this task's lock, and the handler is completed here again only when the
            // pool was null on entry.
            if (invoker != null) {
                // run the pending invocation instead of completing directly
                invoker.runPending();
                if (val == null)
                    handler.complete();
            } else {
                handler.complete();
            }
        }

        // After any TaskInvoker run with a null pool, the pool is replaced with a four-slot array.
        if (Platform.getCount() != 0) {
            setPool(new Platform[4]);
        }

    }


    /**
     * Raises a <b>checked</b> exception as the failure of this task and completes it.
     *
     * @param e the cause that has disrupted the processing
     */
    protected void raise(final Exception e) {
        // Runtime exceptions must go through signalError instead.
        assert !(e instanceof RuntimeException);
        deliver(e, true);
    }


    /**
     * Raises a checked exception as the failure of this task, the same as {@link #raise(Exception)}.
     *
     * @param e the cause that has disrupted the processing
     */
    protected void fail(Exception e) {
        raise(e);
    }


    /**
     * Records an <b>unhandled error</b> for this task and completes it.
     *
     * @param e the cause that has disrupted the processing
     */
    protected void signalError(final Throwable e) {
        deliver(e, false);
    }


    private void deliver(final Throwable e, final boolean raise) {
        Platform[] val = getPool();

        synchronized (this) {
            assert started;
            assert !finished;

            // flag finished
            finished = true;

            // raise fails the handler, and also records the cause when the pool was null.
            // signalError only records it. Either way the handler is completed exactly once below.
            if (raise) {
                handler.fail(e);
                if (val == null)
                    handler.record(e);
            } else {
                handler.record(e);
            }

            handler.complete();
        }

    }


    Outcome attach(CallbackContext continuation) {
        synchronized (this) {
            // attach and createInvoker both set started, so a task can be used once, one way or
            // the other but not both.
            assert !started;
            started = true;

            // now registers the handler for successive calls
            handler = continuation;
        }
        // start runs outside the lock, so the body can call complete or raise itself.
        start();
        return Outcome.completed;
    }


    Invoker createInvoker() {
        TaskInvoker result;
        synchronized (this) {
            assert !started;
            started = true;

            invoker = new TaskInvoker(this);
            result = invoker;
        }
        return result;
    }


    /**
     * Sets the completion handler.
     *
     * @param task the task to update
     * @param context the handler to set
     * @return the handler set
     */
    static CallbackContext setHandler(Task task, CallbackContext context) {
        // Not synchronized. TaskInvoker calls this while holding the task's lock.
        return task.handler = context;
    }


    static CallbackContext getHandler(Task task) {
        return task.handler;
    }


    public static void setPool(Platform[] dispatcherPool) {
        Task.pool = dispatcherPool;
    }


    public static Platform[] getPool() {
        return Task.pool;
    }

}
