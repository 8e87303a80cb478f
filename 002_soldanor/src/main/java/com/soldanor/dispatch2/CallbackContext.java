package com.soldanor.dispatch2;

import java.util.ArrayDeque;

/**
 * <p>
 * The context of an asynchronous processing started with a {@link Completion}: the methods invoked
 * within it, the tasks it hands its completion to, and the failures they report.
 *
 * <p>
 * The context completes once: it then runs the finalizers installed by the invocations, passes the
 * first stored failure to the error listener (null if none is stored) and, if any, to the
 * {@link Completion}.
 */
public abstract class CallbackContext {

    // state
    //
    private volatile boolean active;
    private volatile boolean completed;
    private volatile Throwable failure;
    private volatile Invoker running;
    private volatile ErrorListener errorListener;
    private volatile Completion completion;
    private final ArrayDeque<Step> finalizers = new ArrayDeque<Step>();


    CallbackContext() {
    }


    /**
     * Runs the completion within this context. The context is completed at once unless the
     * completion returns {@link Outcome#completed}, meaning that a task will complete it.
     */
    void start(Completion handler) {
        completion = handler;
        begin();
        Outcome outcome;
        try {
            // AsyncExecutor is the only subclass.
            outcome = handler.process((AsyncExecutor) this);
        } catch (RuntimeException | Error e) {
            record(e);
            outcome = Outcome.empty;
        }
        active = false;
        if (outcome != Outcome.completed) {
            complete();
        }
    }


    /**
     * Hands the next invocation within this context to the specified invoker.
     */
    public void dispatch(Invoker code) {
        running = code;
    }


    /**
     * Hands the completion of this context to the specified task and starts it.
     *
     * @return {@link Outcome#completed}
     */
    Outcome evaluate(Task task) {
        active = false;
        return new Completer(this, task).resolve();
    }


    /**
     * Sets the listener of the failures of this context.
     */
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }


    /**
     * The same as {@link #setErrorListener(ErrorListener)}.
     */
    public void register(ErrorListener listener) {
        setErrorListener(listener);
    }


    /**
     * @return whether failures go to this context rather than to the caller: true once started
     */
    public boolean isAsync() {
        return completion != null;
    }


    /**
     * Marks the start of an invocation within this context.
     */
    void begin() {
        active = true;
    }


    /**
     * Installs a finalizer, invoked on the target with the arguments when this context completes.
     */
    void prepare(InvocationTarget target, Invokable finalizer, Object[] arguments) {
        synchronized (finalizers) {
            finalizers.push(new InvocationStep(this, target, finalizer, arguments));
        }
    }


    /**
     * Stores a failure, unless one is stored already.
     */
    void fail(Throwable e) {
        new FailureSetter(this, e).run();
    }


    /**
     * Stores an unhandled error, unless a failure is stored already.
     */
    void record(Throwable e) {
        new FailureSetter(this, e).run();
    }


    /**
     * Completes this context; later calls do nothing.
     */
    void complete() {
        synchronized (this) {
            if (completed) {
                return;
            }
            completed = true;
        }
        active = true;
        running = null;
        while (true) {
            Step finalizer;
            synchronized (finalizers) {
                finalizer = finalizers.poll();
            }
            if (finalizer == null) {
                break;
            }
            finalizer.run();
        }
        ErrorListener listener = errorListener;
        if (listener != null) {
            new ErrorDispatch(this, listener).run();
        }
        if (completion != null) {
            new FailureNotifier(this, completion).run();
        }
        active = false;
    }


    static boolean isActive(CallbackContext context) {
        return context.active;
    }


    static Throwable getFailure(CallbackContext context) {
        return context.failure;
    }


    static void setFailure(CallbackContext context, Throwable failure) {
        context.failure = failure;
    }


    static Invoker getRunning(CallbackContext context) {
        return context.running;
    }


    static void setRunning(CallbackContext context, Invoker invoker) {
        context.running = invoker;
    }
}
