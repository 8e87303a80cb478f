/*
 * Routes the outcome of the request that RequestTask sends back to that task. Success stores a
 * copied pending line, marks the session's pending info completed, then completes the task;
 * access, credits and protocol failures each fail the task with the exception they receive.
 */
package com.soldanor.subscription2;

import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.metadata.RequestListener;
import com.soldanor.reflect.AsciiLine;

class RequestCallback implements RequestListener
{
    final RequestTask task;
    
    RequestCallback(final RequestTask task) {
        this.task = task;
    }
    
    @Override
    public void onCompleted() {
        PendingInfo.setLine(this.task.session.pendingInfo, AsciiLine.copy(PendingInfo.getLine(this.task.session.pendingInfo)));
        // The completed flag is set only after the line has been stored, and before the task
        // itself completes.
        PendingInfo.setCompleted(this.task.session.pendingInfo, true);
        this.task.complete();
    }
    
    @Override
    public void onAccessDenied(final AccessException ex) {
        RequestTask.failAccess(this.task, ex);
    }
    
    @Override
    public void onCreditsDenied(final CreditsException ex) {
        RequestTask.failCredits(this.task, ex);
    }
    
    @Override
    public void onProtocolFailure(final ProtocolException ex) {
        RequestTask.failResponse(this.task, ex);
    }
}
