package com.soldanor.client.session;

import com.soldanor.component.channel.ChannelTarget;
import com.soldanor.dispatch.Item;
import com.soldanor.dispatch.TraceFlags;
import com.soldanor.engine.transport.BindingState;
import com.soldanor.net.channel.Disposable;
import com.soldanor.push.QueueNode;
import com.soldanor.subscription.Context;

/**
 * The connection of a client session: what it is bound to, and the updates pushed to it.
 */
public interface Connection {

    BindingState getBinding();

    TraceFlags getTraceFlags();

    /**
     * @return whether the client polls, rather than keeps a stream open
     */
    boolean isPolling();

    /**
     * @return the keepalive interval of the connection, in milliseconds
     */
    long getKeepaliveMillis();

    void setContext(Context context);

    void setDisposable(Disposable callback);

    void setDelayListener(DelayListener listener);

    /**
     * Binds the connection to the endpoint of its session.
     */
    void bind(ChannelTarget target, SessionEndpoint endpoint, String sessionId) throws QueueNode;

    /**
     * Pushes an update to the client.
     *
     * @param joinValue the time the session joined its stream, or -1 if it is not used
     */
    void push(Item item, long joinValue);

    void close();
}
