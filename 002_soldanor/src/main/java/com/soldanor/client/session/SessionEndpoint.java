package com.soldanor.client.session;

import com.soldanor.kernel.queue.Endpoint;

/**
 * The endpoint of a client session, which its connection is bound to.
 */
public interface SessionEndpoint extends Endpoint {
}
