/*
 * Receives expiry notices from the TimeoutScheduler that TimedRequest.invokeImpl registers it
 * with, and passes only the first to that request's onTimeout, along with the call's disposable
 * reference and task.
 */
package com.soldanor.client.request;

import com.soldanor.dispatch2.AsyncExecutor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class TimeoutListener implements Completion {
    
    final AtomicBoolean acquired;
    final AtomicReference reference;
    final AsyncExecutor task;
    final TimedRequest request;

    TimeoutListener(TimedRequest request,AtomicBoolean acquired, AtomicReference reference,
            AsyncExecutor task
            ) {
        this.request = request;
        this.acquired = acquired;
        this.reference= reference;
        this.task = task;
    }

    /**
     * Only the first expiry is forwarded to the request.
     */
    @Override
    public void onTimeout(long timeout) {
        // Once this flag is set, any later expiry does nothing.
        if (acquired.compareAndSet(false, true)) request.onTimeout(timeout,reference,task);
    }
}
