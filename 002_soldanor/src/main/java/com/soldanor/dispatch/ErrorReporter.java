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
        SubscriptionUpdater.invokeHandleFailure(task.client, SessionTask.getRequest(task), firstOf(e0, e1, e2, rtx, thw));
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
