package com.soldanor.kernel.queue;

import com.soldanor.client.session.ProtocolSession;
import com.soldanor.kernel.KernelException;
import com.soldanor.reflect.OperationException;

/**
 * The endpoints a session is served through, the current one first.
 */
public interface EndpointQueue {

    /**
     * @return the endpoint the session is served through now
     */
    Endpoint current();

    /**
     * Submits the protocol stream of a session to the kernel, which reports to its listener.
     */
    void submit(ProtocolSession stream, boolean create) throws KernelException, OperationException;
}
