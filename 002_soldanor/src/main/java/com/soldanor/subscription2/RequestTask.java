/*
 * Sends one request through the handler held in the session's pending info, passing copies of the
 * pending line and the subject, the pending context and a RequestCallback bound to this task. The
 * result arrives through that callback, which ends the task either by completing it or by calling
 * one of the three static fail methods.
 */
package com.soldanor.subscription2;

import com.soldanor.client.request.AbstractRunnableTask;
import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.metadata.RequestException;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.CleanupRef;
import com.soldanor.reflect.Resource;

class RequestTask
extends AbstractRunnableTask<AccessException, CreditsException, ProtocolException, RequestException>
{
    final AsciiLine subject;
    final Session session;
    
    RequestTask(final Session session, final Resource resource, final String name, final AsciiLine subject) {
        super(resource, name);
        this.session = session;
        this.subject = subject;
    }
    
    @Override
    public void run() {
        final RequestCallback requestCallback = new RequestCallback(this);
        try {
            PendingInfo.getHandler(this.session.pendingInfo).sendRequest(AsciiLine.copy(PendingInfo.getLine(this.session.pendingInfo)), AsciiLine.copy(this.subject), PendingInfo.getContext(this.session.pendingInfo), requestCallback);
        }
        catch (RequestException requestException) {
            // A RequestException thrown by sendRequest fails the task through failFourth instead
            // of through the callback.
            this.failFourth(requestException);
        }
        // Reached whether sending returned normally or threw a RequestException.
        CleanupRef.INSTANCE.release();
    }
    
    static void failAccess(final RequestTask requestTask, final Exception ex) {
        requestTask.failWith(ex);
    }
    
    static void failCredits(final RequestTask requestTask, final Exception ex) {
        requestTask.failWith(ex);
    }
    
    static void failResponse(final RequestTask requestTask, final Exception ex) {
        requestTask.failWith(ex);
    }
}
