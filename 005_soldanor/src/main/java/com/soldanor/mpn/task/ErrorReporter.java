/*
 * Task that holds a parse error for a session; reportFailure passes the error's message text to
 * the session's fail method.
 */
package com.soldanor.mpn.task;

import com.soldanor.mpn.json.parse.ParseException;
import com.soldanor.util.tasks.Task;

class ErrorReporter extends Task {
    final Dispatcher dispatcher;
    final Session session;
    final ParseException error;
    ErrorReporter(Dispatcher dispatcher, Session session, ParseException error) {
        this.dispatcher = dispatcher;
        this.session = session;
        this.error = error;
    }
    
    public void reportFailure() {
        this.session.fail(this.error.getMessage());
    }
}
