package com.soldanor.dispatch;

import com.soldanor.codec.FiveErrorHandler;

/**
 * The session of a session task could not be started: the failure is logged, and the next session of
 * its item may go.
 */
final class ErrorReporter extends FiveErrorHandler {

    final SessionTask task;

    ErrorReporter(SessionTask task, PendingCall call) {
        super(call);
        this.task = task;
    }

    @Override
    public void onFailure(Exception e0, Exception e1, Exception e2, RuntimeException rtx, Error thw) {
        Throwable failure = firstOf(e0, e1, e2, rtx, thw);
        if (failure != null) { // the handler hears of a result too, with no failure
            SubscriptionUpdater.invokeHandleFailure(task.client, SessionTask.getRequest(task), failure);
        }
    }

    static Throwable firstOf(Throwable... failures) {
        for (Throwable failure : failures) {
            if (failure != null) {
                return failure;
            }
        }
        return null;
    }
}
