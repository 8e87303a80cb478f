package com.soldanor.client.protocol;

import com.soldanor.engine.transport.TransportHandler;
import com.soldanor.kernel.queue.EndpointQueue;

/**
 * The transport handler of a connection bound to a session: it writes through the endpoints of the
 * session's output.
 */
class SessionAdapter implements TransportHandler {

    final EndpointQueue endpoints;

    SessionAdapter(EndpointQueue endpoints) {
        this.endpoints = endpoints;
    }
}
