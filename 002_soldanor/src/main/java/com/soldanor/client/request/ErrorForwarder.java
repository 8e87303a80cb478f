package com.soldanor.client.request;

import com.soldanor.dispatch2.ErrorListener;

/**
 * Routes the first error of a call (null when it ended without one) to the request's abortWith and
 * every later one to its onError.
 */
class ErrorForwarder implements ErrorListener {
    final TimeoutCallback owner;

    ErrorForwarder(TimeoutCallback p) {
        this.owner = p;
    }

    @Override
    public void onError(Throwable err) {
        String t = Frame.getToken();
        TimeoutCallback call = this.owner;
        // Only the one caller that wins the compare-and-set reports a first error, even when
        // errors arrive concurrently.
        if (call.acquired.compareAndSet(false, true)) {
            call.outer.abortWith(err, call.reference, call.task);
            if (t != null) {
                return;
            }
        }

        this.owner.outer.onError(err, this.owner.reference, this.owner.task);
    }
}
