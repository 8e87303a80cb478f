package com.soldanor.dispatch;

import com.soldanor.codec.FiveErrorHandler;

/**
 * Logs why the session of a connect task could not be opened.
 */
final class ConnectErrorReporter extends FiveErrorHandler {

    final ConnectTask task;

    ConnectErrorReporter(ConnectTask task, PendingCall call) {
        super(call);
        this.task = task;
    }

    @Override
    public void onFailure(Exception e0, Exception e1, Exception e2, RuntimeException rtx, Error thw) {
        Throwable failure = ErrorReporter.firstOf(e0, e1, e2, rtx, thw);
        if (failure != null) { // the handler hears of a result too, with no failure
            SubscriptionUpdater.getListener(task.client).getServer().getLogger()
                    .logError("Session not opened: " + task.event, failure);
        }
    }
}
