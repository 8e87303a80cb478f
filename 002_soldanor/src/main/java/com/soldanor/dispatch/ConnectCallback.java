/*
 * Logs at debug level, through the context logger of the task client's listener, that the connect
 * task's session opened; the result value itself is not used.
 */
package com.soldanor.dispatch;

import com.soldanor.codec.ResultCallback;

/**
 * The session of a connect task was opened.
 */
final class ConnectCallback extends ResultCallback {

    final ConnectTask task;

    ConnectCallback(ConnectTask task, PendingCall call) {
        super(call);
        this.task = task;
    }

    @Override
    public void onResult(Object result) {
        SubscriptionUpdater.getListener(task.client).getContext().getLogger().debug("Session opened: " + task.event);
    }
}
