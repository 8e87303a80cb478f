package com.soldanor.dispatch;

import com.soldanor.i.w.f8;

/**
 * The session of a session task could not be started: its runtime failure or error is logged, and the
 * next session of its item may go ({@link f8}).
 */
final class ErrorReporter extends f8 {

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
