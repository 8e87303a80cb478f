package com.soldanor.client.request;

import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Invokable;
import com.soldanor.dispatch2.InvocationTarget;
import com.soldanor.dispatch2.Invoker;
import com.soldanor.dispatch2.InvokerWrapper;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.init.Platform;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Invoker that runs the wrapped invoker asynchronously and registers a timeout with the
 * provided scheduler. If the timeout fires first, the call is completed with a
 * <tt>NamedDuration</tt> failure.
 */
public class TimedRequest extends Invoker {

    private final InvokerWrapper wrapper;
    private final String name;
    private final TimeoutScheduler scheduler;

    /**
     * Creates a new instance of a <tt>TimedRequest</tt>
     * 
     * @param task
     *            the task that starts the long operation
     * @param scheduler
     *            the scheduler used for the timeout
     * @param name
     *            the name of this timeout. If timeout expires it will provide this duration name.
     */
    public TimedRequest(Invoker task, TimeoutScheduler scheduler, String name) throws NamedDuration {
        this.wrapper = new InvokerWrapper(task);
        this.name = name;
        this.scheduler = scheduler;
    }

    @Override
    protected Outcome invokeImpl(InvocationTarget o, Invokable f1, Invokable f2, Object[] args,
            final AsyncExecutor task) {
        // The frame token decides below whether the target's disposable stays tracked.
        String token = Frame.getToken();

        // This flag is shared by the timeout listener and the callback; the listener forwards a
        // timeout only if it flips the flag from false to true.
        final AtomicBoolean acquired = new AtomicBoolean(false);
        AtomicReference disp = null;
        // Only a Disposable target gets a reference. Outside a frame the platform counter is
        // bumped (for example 0 to 1) and the reference is dropped, so a timeout will not dispose
        // the target.
        if (o instanceof Disposable) {
            disp = new AtomicReference<Disposable>((Disposable) o);
            if (token == null) {
                int calls = Platform.getCounter();
                calls++;
                Platform.setCounter(calls);
                disp = null;
            }
        }
        // The timeout is armed before the async start, so it is registered even if the run begins
        // at once.
        this.scheduler.register(new TimeoutListener(this, acquired, disp, task));

        // The call returns the default outcome immediately; the real completion arrives later
        // through the task.
        AsyncExecutor.runAsync(new TimeoutCallback(this, acquired, disp, task, args, o, f1, f2));
        return defaultOutcome();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isAsync() {
        return true;
    }

   /**
     * Abort. Clears the disposable and completes the task with the given failure
     * 
     * @param thread
     *            the failure
     * @param disp
     *            optional reference for a disposable
     * @param task
     *            the task to complete
     */
    protected void abortWith(Throwable thread,final AtomicReference<Disposable> disp, final AsyncExecutor task) {
        // Clearing the reference first means a timeout that fires later finds nothing to dispose.
        if (disp != null) {
            disp.set(null);
        }
 
        completeWith(task, thread);
    }
    
    /**
     * Checks that the disposable, if any, has already been cleared
     * 
     * @param o
     *            the failure
     * @param disp
     *            optional reference for a disposable
     * @param tct
     *            the task
     */
    protected void onError(Throwable o,final AtomicReference<Disposable> disp, final AsyncExecutor tct) {
        // Only an assertion check: by this point abortWith or onTimeout should have cleared the
        // reference.
        assert disp == null || disp.get() == null;
      }
    
    /**
     * Timeout. Disposes current operation and completes the task with a <tt>NamedDuration</tt>
     * 
     * @param timeout the duration that triggered the timeout
     * @param disp
     *            optional reference for a disposable
     * @param task
     *            the task to complete
     */
    protected void onTimeout(long timeout,AtomicReference<Disposable> disp, final AsyncExecutor task) {
        // The reference is cleared before dispose, so a later abortWith sees no disposable.
        // Exceptions from dispose are swallowed so the task still completes.
        if (disp != null) {
            Disposable d = disp.get();
            disp.set(null);
            if (d != null) {
                try {
                    d.dispose();
                } catch (java.lang.RuntimeException e) {

                } catch (java.lang.Error e) {

                }
            }
        }
        // The failure carries this request's name and the timeout value that fired.
        completeWith(task, new NamedDuration(name, timeout));
        
        
    }

    /**
     * Static bridges so TimeoutCallback can reach the wrapper and the protected default outcome.
     */
    static InvokerWrapper getWrapper(TimedRequest request) {
        return request.wrapper;
    }

    static Outcome getTask(TimedRequest request) {
        return request.defaultOutcome();
    }

}
