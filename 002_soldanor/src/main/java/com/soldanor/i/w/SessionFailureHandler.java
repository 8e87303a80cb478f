/*
 * Reports the unchecked failures of a session task. Each non-null RuntimeException or Error is
 * passed to SubscriptionUpdater with the task's client and request, and the dispatcher is
 * cancelled after each report.
 */
package com.soldanor.i.w;

import com.soldanor.codec.FiveErrorHandler;
import com.soldanor.dispatch.PendingCall;
import com.soldanor.dispatch.SessionTask;
import com.soldanor.dispatch.SubscriptionUpdater;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.server.ResourceException;
import com.soldanor.util.ProcessingException;

public class SessionFailureHandler
extends FiveErrorHandler {
//==================================================
final SessionTask task;


//==================================================
public SessionFailureHandler(SessionTask task, PendingCall pendingCall) {
super(pendingCall);
this.task = task;
}

//==================================================
public void handleFailure(ResourceException event, ProcessingException target, ProtocolException exception, RuntimeException runtimeError, Error error) {
// Only the last two slots are expected to carry a failure; this check runs only with assertions
// enabled.
assert event == null && target == null && exception == null;
if (runtimeError != null) {
    SubscriptionUpdater.invokeHandleFailure(this.task.client, SessionTask.getRequest(this.task), runtimeError);
    getDispatcher().cancel();
}

// This is not an else branch: when both values are set, both are reported and cancel is called
// twice.
if (error != null) {
    SubscriptionUpdater.invokeHandleFailure(this.task.client, SessionTask.getRequest(this.task), error);
    getDispatcher().cancel();
}
}


//==================================================
@Override
public void onFailure(Exception event, Exception target, Exception exception, RuntimeException runtimeError, Error error) {
// Narrows the generic slots by cast. A null passes any cast, while a non-null value of another
// type throws ClassCastException before any handling.
handleFailure((ResourceException) event, (ProcessingException) target, (ProtocolException) exception, runtimeError, error);
}
}
