package com.soldanor.dispatch2;

/**
 * A {@link Step} that passes the stored failure of a context to a {@link Completion}.
 */
class FailureNotifier implements Step {


    // dependencies
    //
    final Completion listener;
    final CallbackContext owner;


    /**
     * @param call the context holding the failure
     * @param handler the completion to notify of the failure
     */
    FailureNotifier(CallbackContext call, Completion handler) {
        owner = call;
        listener = handler;
    }


    @Override
    public void run() {
        // The failure is cleared before the listener runs, so each stored failure is delivered at
        // most once. Nothing is delivered when none is stored.
        if (CallbackContext.getFailure(owner) != null) {
            Throwable failure = CallbackContext.getFailure(owner);
            CallbackContext.setFailure(owner, null);
            listener.fail(failure);
        }
    }
}
