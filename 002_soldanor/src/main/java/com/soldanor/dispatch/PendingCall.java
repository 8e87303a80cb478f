package com.soldanor.dispatch;

import com.soldanor.codec.CompletableResult;
import com.soldanor.codec.FiveErrorHandler;
import com.soldanor.codec.ResultCallback;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.server.ResourceException;
import com.soldanor.util.ProcessingException;

/**
 * A call whose result comes later: the callbacks registered on it run when it completes, with its
 * result, or with the failure it ends with (a resource of the server missing, an answer that could not
 * be processed, a protocol error, or a runtime failure).
 */
public class PendingCall extends CompletableResult<Object, ResourceException, ProcessingException, ProtocolException> {
    public PendingCall(String name) {
        super(name);
    }

    /**
     * Registers the handler of the result.
     */
    public void setResultHandler(ResultCallback handler) {
        addCallback(handler);
    }

    /**
     * Registers the handler of the failure.
     */
    public void setErrorHandler(FiveErrorHandler handler) {
        addListener(handler);
    }
}
