package com.soldanor.dispatch;

import com.soldanor.i.w.SessionResultHandler;

/**
 * The session of a session task was started: the next session queued for its item is started
 * ({@link SessionResultHandler}, which hides its strings: it fails at class initialisation).
 */
final class UnsubscribeTask extends SessionResultHandler {

    UnsubscribeTask(SessionTask task, PendingCall call) {
        super(task, call);
    }
}
