package com.soldanor.client.protocol;

import com.soldanor.client.session.Connection;
import com.soldanor.client.session.ProtocolSession;
import com.soldanor.core.TerminationCause;
import com.soldanor.dispatch.ItemManager;
import com.soldanor.dispatch.TraceFlags;
import com.soldanor.engine.EngineException;
import com.soldanor.engine.SessionInfo;
import com.soldanor.engine.transport.BindingState;
import com.soldanor.engine.transport.ConnectionInfo;
import com.soldanor.kernel.ActionException;
import com.soldanor.kernel.queue.Endpoint;
import com.soldanor.kernel.queue.EndpointQueue;
import com.soldanor.net.channel.ChannelError;
import com.soldanor.server.link.RemovalInfo;
import com.soldanor.subscription2.errors.SubscriptionException;

/**
 * The server side of a client session: its items, its connection, the protocol stream it is created
 * through, the endpoints it is served through, and the session the kernel reports for it.
 */
public class SessionCore {

    final ItemManager items;
    final Connection connection;
    ProtocolSession stream;
    EndpointQueue channel;
    volatile SessionInfo session;
    volatile TerminationCause terminationCause;
    volatile RemovalInfo removalInfo;
    private volatile ChannelError channelError;
    private ConnectionInfo bound;
    private boolean closed;
    private boolean subscribed;
    private boolean pendingClose;
    private long limit;
    private long totalDelay;

    public SessionCore(ItemManager items, Connection connection) {
        this.items = items;
        this.connection = connection;
    }

    /**
     * @return the error of the session's channel, null if there was none
     */
    public ChannelError getChannelError() {
        return channelError;
    }

    /**
     * @return the session, once the kernel has reported it
     */
    public SessionInfo getSession() {
        return session;
    }

    /**
     * Binds the session to the connection described; the first binding has the connection's delays
     * added here, counts the flow of the session's items and subscribes those of its subscription.
     */
    public synchronized void bind(ConnectionInfo info, BindingState binding, TraceFlags flags, Long timeout,
            boolean closeOld) throws EngineException, SubscriptionException {
        if (closed) {
            throw new EngineException("session closed");
        }
        this.pendingClose = closeOld && bound != null;
        if (!subscribed) {
            subscribed = true;
            connection.setDelayListener(new SessionListenerAdapter(this));
            items.setListener(new FlowControlListener());
            try {
                items.subscribe(flags.subscription);
            } catch (ActionException e) {
                throw (EngineException) new EngineException(e.getMessage()).initCause(e);
            }
        }
        this.bound = info;
    }

    public synchronized boolean hasPendingClose() {
        return pendingClose;
    }

    /**
     * Closes the session.
     *
     * @return whether it had been closed already
     */
    public synchronized boolean close(boolean force) {
        boolean was = closed;
        closed = true;
        pendingClose = false;
        return was && !force;
    }

    public synchronized void addDelay(long delay) {
        totalDelay += delay;
    }

    public synchronized void reset() {
        totalDelay = 0L;
    }

    public synchronized void setLimit(long limit) {
        this.limit = limit;
    }

    private void release(int id, Endpoint endpoint) {
        endpoint.release(id);
    }

    private void handleSession(SessionInfo info) {
        this.session = info;
    }

    static void release(SessionCore core, int id, Endpoint endpoint) {
        core.release(id, endpoint);
    }

    static ProtocolSession getStream(SessionCore core) {
        return core.stream;
    }

    static void handleSession(SessionCore core, SessionInfo info) {
        core.handleSession(info);
    }
}
