package com.soldanor.engine.metadata;

import com.soldanor.core.metadata.ProxyInfo;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.reflect.ProcessingException;
import com.soldanor.reflect.context.ExecutionContext;

/**
 * An action that a table's description carries, to be performed later in its context.
 */
public interface DeferredAction extends ProxyInfo {

    void perform() throws ProcessingException, ProtocolException, AccessException;

    /** The action in one line. */
    String describe();

    ExecutionContext getContext();
}
