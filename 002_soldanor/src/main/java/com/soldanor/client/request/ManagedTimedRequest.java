package com.soldanor.client.request;

import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.InvocationTarget;
import com.soldanor.dispatch2.Invokable;
import com.soldanor.dispatch2.Invoker;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.reflect.CleanupRef;
import com.soldanor.reflect.Resource;
import com.soldanor.reflect.Session;

import java.util.concurrent.atomic.AtomicReference;

/**
 * <tt>TimedRequest</tt> that, when the wrapped invoker is an <tt>AbstractSubscriptionTask</tt>,
 * also manages a session on that task's owning resource.
 */
public class ManagedTimedRequest extends TimedRequest {

    /**
     * Copied from a wrapped AbstractSubscriptionTask and null for any other invoker; with a null
     * owner no session is ever opened and every session step is skipped.
     */
    private final Resource owner;
    private final String name2;
    private volatile Session handle;

    /**
     * Creates a new instance of a <tt>ManagedTimedRequest</tt>
     * 
     * @param task
     *            the intended long operation
     * @param scheduler
     *            the scheduler used for the timeout
     * @param name
     *            the name of this task. Used to identify a timeout exception
     */
    public ManagedTimedRequest(Invoker task, TimeoutScheduler scheduler, String name) throws NamedDuration {
        super(task,scheduler,name);
        if (task instanceof AbstractSubscriptionTask) {
           this.owner = ((AbstractSubscriptionTask) task).owner;
           this.name2 = ((AbstractSubscriptionTask) task).name;
        }
        else {
           this.owner = null;
           this.name2 = null;
        }
     }
    

    /**
     * Creates a new instance of a <tt>ManagedTimedRequest</tt>
     * 
     * @param task
     *            the intended long operation
     * @param scheduler
     *            the scheduler that runs the timeout
     * @param timeoutMillis
     *            timeout in milliseconds
     * @param name
     *            the name of this task. Used to identify a timeout exception
     */
   public ManagedTimedRequest(Invoker task, com.soldanor.threading.Scheduler scheduler, long timeoutMillis, String name) throws NamedDuration {
        // TimerScheduler wraps the timer with the given timeout in milliseconds.
        this(task,createScheduler(scheduler, timeoutMillis), name);
    }

    private static TimeoutScheduler createScheduler(
            com.soldanor.threading.Scheduler scheduler, long timeoutMillis) {
        return new TimerScheduler(scheduler, timeoutMillis);
    }
    /**
     * Acquires a session on the owning resource, if any, then runs the task
     */
    @Override
    protected Outcome invokeImpl(InvocationTarget o, Invokable f1, Invokable f2, Object[] args,
            AsyncExecutor tct) {

        // The session is opened before the timed run starts, so abort and timeout paths find the
        // handle set. The owner also tracks the resource's handle.
        if (owner != null) {
            CleanupRef r = owner.getResource();
            this.handle = CleanupRef.createRef(r, name2);
            owner.track(r.getHandle());
        }

        Outcome ret = super.invokeImpl(o, f1, f2, args, tct);

        // The base class always returns its default outcome, never null.
        assert ret != null;

        return ret;

    }

    @Override
    protected void abortWith(Throwable thread,final AtomicReference<Disposable> disp, final AsyncExecutor task) {
        String t = Frame.getToken();

        // If the owner has a current entry, it is released and getRef is called once. Outside a
        // frame, getRef and releaseCurrent run a second time. Without a current entry, getRef runs
        // and then releaseCurrent.
        if (handle != null) {
            if (owner.getCurrent() != null) {
                owner.releaseCurrent();
                handle.getRef();
                if (t == null) {
                    handle.getRef();
                    owner.releaseCurrent();
                }
            } else {
                handle.getRef();
                owner.releaseCurrent();
            }
        }
        
        // Session cleanup runs before the base class clears the disposable and completes the task.
        super.abortWith(thread, disp, task);

    }

    @Override
    protected void onError(Throwable o,final AtomicReference<Disposable> disp, final AsyncExecutor tct) {

        // This override does not call super, so the base assertion on the cleared reference is not
        // checked here.
        if (handle != null && owner.getCurrent() != null) {
            owner.releaseCurrent();
        }
    }

    @Override
    protected void onTimeout(long timeout,AtomicReference<Disposable> disp, final AsyncExecutor task) {
        // Session steps run before the base class disposes the target and completes with
        // NamedDuration.
        if (handle != null) {
            handle.isActive();
            handle.getRef();
        }
        super.onTimeout(timeout, disp, task);
    }
}
