package com.soldanor.util.sync;

import com.soldanor.net.channel.ConnectionHandler;
import com.soldanor.threading.AbstractDispatchPool;

/**
 * The connections of a TLS listener and the pool of their TLS work.
 */
public class SessionHandle {
    public final ConnectionHandler handler;
    public final AbstractDispatchPool pool;

    public SessionHandle(ConnectionHandler handler, AbstractDispatchPool pool) {
        this.handler = handler;
        this.pool = pool;
    }
}
