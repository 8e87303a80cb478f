package com.soldanor.i.w;

import com.soldanor.codec.FiveErrorHandler;
import com.soldanor.dispatch.PendingCall;
import com.soldanor.dispatch.SessionTask;
import com.soldanor.dispatch.SubscriptionUpdater;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.server.ResourceException;
import com.soldanor.util.ProcessingException;

public class f8
extends FiveErrorHandler {
//==================================================
final SessionTask d;


//==================================================
public f8(SessionTask session, PendingCall pendingCall) {
super(pendingCall);
this.d = session;
}

//==================================================
public void U(ResourceException event, ProcessingException target, ProtocolException exception, RuntimeException runtimeError, Error error) {
assert event == null && target == null && exception == null;
if (runtimeError != null) {
    SubscriptionUpdater.invokeHandleFailure(this.d.client, SessionTask.getRequest(this.d), runtimeError);
    getDispatcher().cancel();
}

if (error != null) {
    SubscriptionUpdater.invokeHandleFailure(this.d.client, SessionTask.getRequest(this.d), error);
    getDispatcher().cancel();
}
}


//==================================================
@Override
public void onFailure(Exception event, Exception target, Exception exception, RuntimeException runtimeError, Error error) {
U((ResourceException) event, (ProcessingException) target, (ProtocolException) exception, runtimeError, error);
}
}
