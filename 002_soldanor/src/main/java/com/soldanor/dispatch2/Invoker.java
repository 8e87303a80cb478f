package com.soldanor.dispatch2;

import com.soldanor.init.Platform;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * An object that invokes methods of an {@link InvocationTarget} through {@link Invokable} instances,
 * on behalf of a {@link Task}.
 */
public abstract class Invoker {


    /**
     * Implements the method invocation semantics.
     *
     * @return the outcome of the invocation
     */
    protected abstract Outcome invokeImpl(InvocationTarget target, Invokable method, Invokable finalizer,
            Object[] arguments, AsyncExecutor handler);


    /**
     * <p>
     * Runs the specified method.
     *
     * <p>
     * If the handler is async the invocation goes through
     * {@link #invokeWithFallback(InvocationTarget, Invokable, Invokable, Object[], AsyncExecutor)}. Otherwise,
     * when {@link #invokeImpl(InvocationTarget, Invokable, Invokable, Object[], AsyncExecutor)} yields
     * {@link Outcome#empty}, the method is invoked directly and its exceptions reach the caller.
     *
     * @return the outcome of the execution
     */
    Outcome invoke(InvocationTarget target, Invokable method, Invokable finalizer, Object[] arguments,
            AsyncExecutor handler) throws Throwable {
        Outcome ret;
        // Async handlers always take the fallback path, so exceptions from the method go to the
        // handler and never reach the caller.
        if (handler.isAsync()) {
            ret = invokeWithFallback(target, method, finalizer, arguments, handler);
        } else {
            ret = invokeImpl(target, method, finalizer, arguments, handler);
            // Outcome.empty is null, so this tests for a null result: the implementation left the
            // call to be run here.
            if (ret == Outcome.empty) {
                // no outcome from the implementation: invoke directly
                ret = invokeTarget(target, method, finalizer, arguments, handler);
            }
        }

        return ret;
    }


    /**
     * <p>
     * Runs the specified method.
     *
     * <p>
     * When {@link #invokeImpl(InvocationTarget, Invokable, Invokable, Object[], AsyncExecutor)} yields
     * {@link Outcome#empty}, the method is invoked directly and its exceptions are reported to the
     * handler.
     *
     * @return the outcome of the execution
     */
    Outcome invokeWithFallback(InvocationTarget target, Invokable method, Invokable fallback, Object[] arguments,
            AsyncExecutor handler) {
        // The fallback is passed in the finalizer position, both to the implementation and to the
        // direct run below.
        Outcome ret = invokeImpl(target, method, fallback, arguments, handler);
        if (ret != Outcome.empty) {
            return ret;
        }

        // no outcome from the implementation: invoke and handle failures
        return handleFailure(target, method, fallback, arguments, handler);
    }


    /**
     * Returns <code>true</code> if this {@link Invoker} is async, <code>false</code> otherwise.
     *
     * @return <code>true</code> if async
     */
    protected abstract boolean isAsync();


    /**
     * <p>
     * Effectively runs the specified method, after installing the finalizer, if any.
     *
     * <p>
     * Exceptions thrown by the method are propagated to the caller.
     *
     * @return the outcome returned by the method
     */
    private static Outcome invokeTarget(InvocationTarget target, Invokable method, Invokable finalizer,
            Object[] arguments, CallbackContext handler) throws Throwable {
        // install the finalizer, if any
        if (finalizer != null) {
            // prepare runs before the method does, so it has already happened even when the method
            // throws.
            handler.prepare(target, finalizer, arguments);
        }

        // now run the method
        //
        try {
            return (Outcome) method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            // Invokable implementations are expected to unwrap InvocationTargetException
            // themselves, as MethodInvokable does. With assertions off, the wrapped cause is
            // rethrown.
            assert false;
            throw e.getTargetException();
        }
    }


    /**
     * Notifies the specified failure, if any, and then completes the context.
     */
    protected void completeWith(CallbackContext invoker, Throwable failure) {
        // A null failure means a plain completion, with no fail call.
        if (failure != null) {
            invoker.fail(failure);
        }
        invoker.complete();
    }


    /**
     * Returns the default outcome of an invocation.
     */
    protected Outcome defaultOutcome() {
        return Outcome.completed;
    }


    /**
     * <p>
     * Runs the specified method within the specified context, which gets completed unless the method
     * returns {@link Outcome#completed}.
     *
     * <p>
     * Exceptions thrown by the method cannot be propagated to the caller.
     */
    protected void runWith(InvocationTarget target, Invokable method, Invokable finalizer, Object[] arguments,
            CallbackContext completion) {
        Outcome ret = handleFailure(target, method, finalizer, arguments, completion);
        // A completed outcome means the method took charge of completing the context. Any other
        // outcome, including a failure, completes it here.
        if (ret != Outcome.completed) {
            completion.complete();
        }
    }


    /**
     * <p>
     * Runs the specified method within the specified context.
     *
     * <p>
     * Exceptions thrown by the method cannot be propagated to the caller: runtime exceptions and errors
     * are recorded on the handler, any other exception is notified to it as a failure.
     *
     * @return {@link Outcome#completed} if returned by the method, {@link Outcome#empty} otherwise
     */
    static Outcome handleFailure(InvocationTarget target, Invokable method, Invokable finalizer,
            Object[] arguments, CallbackContext handler) {
        // The pool is read once on entry. The branches below use this value even if setPool is
        // called while the method runs.
        Platform[] pool = Task.getPool();
        handler.begin();

        try {
            // run the method after installing the finalizer
            Outcome ret = invokeTarget(target, method, finalizer, arguments, handler);
            if (ret == Outcome.completed) {
                return ret;
            }
        } catch (Throwable e) {
            // Checked exceptions thrown through a dynamic proxy arrive wrapped. They are unwrapped
            // so they are classified by their real type.
            if (e instanceof UndeclaredThrowableException) {
                e = ((UndeclaredThrowableException) e).getUndeclaredThrowable();
            }

            // With a non-null pool a runtime exception is only recorded. With a null pool it is
            // recorded and then also passed to fail.
            if (e instanceof RuntimeException) {
                handler.record(e);
                if (pool != null) {
                    return Outcome.empty;
                }
            }
            // Errors follow the same rule as runtime exceptions.
            if (e instanceof Error) {
                handler.record(e);
                if (pool != null) {
                    return Outcome.empty;
                }
            }
            // any other exception is notified as a failure
            //
            handler.fail(e);
        }

        // Empty is returned after a failure too, so the caller cannot tell a failure from a plain
        // return by the outcome alone.
        return Outcome.empty;
    }

}
