package com.soldanor.dispatch2;

/**
 * A {@link Step} that runs the error listener.
 */
class ErrorDispatch implements Step {


    // dependencies
    //
    final CallbackContext trigger;
    final ErrorListener listener;


    /**
     * @param call the context holding the failure
     * @param handler the listener to notify of the failure
     */
    ErrorDispatch(CallbackContext call, ErrorListener handler) {
        trigger = call;
        listener = handler;
    }


    @Override
    public void run() {
        // The listener may only run while the context is active.
        assert CallbackContext.isActive(trigger);

        try {
            // The stored failure is passed as is, which may be null when nothing was stored.
            listener.onError(CallbackContext.getFailure(trigger));
        } catch (RuntimeException e) {
            // a failure of the listener replaces the stored one
            CallbackContext.setFailure(trigger, e);
        } catch (Error e) {
            // An Error from the listener also replaces the stored failure. Checked exceptions
            // cannot escape onError, since it declares none.
            CallbackContext.setFailure(trigger, e);
        }
    }
}
