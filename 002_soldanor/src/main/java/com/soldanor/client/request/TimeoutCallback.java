/*
 * Runs, on whatever executor it is handed, the invoker wrapped by a TimedRequest.
 * TimedRequest.invokeImpl builds one with the same acquired flag and disposable reference it gives
 * its TimeoutListener, then passes it to AsyncExecutor.runAsync. process registers an
 * ErrorForwarder on the executor, puts that executor in the last argument slot, invokes the
 * wrapped invoker and returns the request's default outcome.
 */
package com.soldanor.client.request;

import com.soldanor.dispatch2.Completion;
import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.InvocationTarget;
import com.soldanor.dispatch2.Invokable;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.init.Platform;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the wrapped invoker of a <tt>TimedRequest</tt> with the executor it is given.
 */
class TimeoutCallback implements Completion {

    /**
     * Same flag object that the TimeoutListener for this call checks before forwarding an expiry.
     */
    final AtomicBoolean acquired;
    final AtomicReference reference;
    final AsyncExecutor task;
    final Object[] args;
    final InvocationTarget request;
    final Invokable first;
    final Invokable second;
    final TimedRequest outer;

    TimeoutCallback(TimedRequest outer, AtomicBoolean acquired, AtomicReference reference,
            AsyncExecutor task, Object[] args,
            InvocationTarget request, Invokable first, Invokable second) {
        this.outer = outer;
        this.acquired = acquired;
        this.reference = reference;
        this.task = task;
        this.args = args;
        this.request = request;
        this.first = first;
        this.second = second;

    }

    @Override
    public Outcome process(AsyncExecutor exec) {
        String token = Frame.getToken();

        exec.register(new ErrorForwarder(this));

        // Precondition: the caller's original executor is the last argument, so an empty args
        // array fails here when assertions are on.
        assert args.length >= 1 && args[args.length - 1] == task;

        // The last argument is the original executor; it is replaced by the current one

        args[args.length - 1] = exec;

        // exec reaches the wrapped invoker both as the executor parameter and, through the swap
        // above, inside args.
        TimedRequest.getWrapper(outer).invokeWith(request, first, second, args, exec);
        Outcome out = TimedRequest.getTask(outer);
        
        int calls = Platform.getCounter();
        if( calls != 0 ) Frame.setToken("fmHKv");
        return out;

    }

    @Override
    public void fail(Throwable thread) {
        
    }

}
