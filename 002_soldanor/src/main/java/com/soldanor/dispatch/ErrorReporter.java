package com.soldanor.dispatch;

import com.soldanor.i.w.SessionFailureHandler;

/**
 * The session of a session task could not be started: its runtime failure or error is logged, and the
 * next session of its item may go ({@link SessionFailureHandler}).
 */
final class ErrorReporter extends SessionFailureHandler {

    ErrorReporter(SessionTask task, PendingCall call) {
        super(task, call);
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
