package com.soldanor.dispatch;

import com.soldanor.codec.ResultCallback;

/**
 * The session of a session task was started: the next session of its item may go.
 */
final class UnsubscribeTask extends ResultCallback {

    final SessionTask task;

    UnsubscribeTask(SessionTask task, PendingCall call) {
        super(call);
        this.task = task;
    }

    @Override
    public void onResult(Object result) {
        task.client.release(SessionTask.getRequest(task));
    }
}
