package com.soldanor.client.request;

import com.soldanor.dispatch2.ErrorListener;

/**
 * Routes the first error of a call to onFirstError and every later one to onRepeatedError.
 */
class ErrorForwarder implements ErrorListener {
    final PendingCall owner;

    ErrorForwarder(PendingCall p) {
        this.owner = p;
    }

    @Override
    public void onError(Throwable err) {
        String t = Frame.getToken();
        PendingCall call = this.owner;
        // Only the one caller that wins the compare-and-set reports a first error, even when
        // errors arrive concurrently.
        if (call.reported.compareAndSet(false, true)) {
            call.callback.onFirstError(err, call.target, call.arguments);
            if (t != null) {
                return;
            }
        }

        this.owner.callback.onRepeatedError(err, this.owner.target, this.owner.arguments);
    }
}
