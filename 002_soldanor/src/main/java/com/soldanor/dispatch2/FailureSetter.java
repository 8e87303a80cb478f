package com.soldanor.dispatch2;

/**
 * A {@link Step} that stores a failure on a context, unless one is already stored.
 */
class FailureSetter implements Step {


    // dependencies
    //
    final CallbackContext target;
    final Throwable failure;


    /**
     * @param handler the context to store the failure on
     * @param e the failure that has occurred
     */
    FailureSetter(CallbackContext handler, Throwable e) {
        target = handler;
        failure = e;
    }


    @Override
    public void run() {
        // The first failure wins and later ones are dropped, so the earliest cause is the one
        // FailureNotifier delivers.
        if (CallbackContext.getFailure(target) == null) {
            CallbackContext.setFailure(target, failure);
        }
    }
}
