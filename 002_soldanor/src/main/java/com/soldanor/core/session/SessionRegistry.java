package com.soldanor.core.session;

import com.soldanor.client.channel.ChannelException;
import com.soldanor.client.protocol.SessionHandler;
import com.soldanor.core.SessionUpdateException;
import com.soldanor.engine.transport.request.RequestMode;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.net.request.RequestException;
import com.soldanor.server.link.ClientLink;
import com.soldanor.util.logging.RequestLogger;

import java.util.Map;

/**
 * The registry of the server's sessions: it creates, registers, detaches and closes them, and tells
 * the client protocol's handler.
 */
public abstract class SessionRegistry {

    private static volatile SessionHandler handler;

    /**
     * Sets the handler of the client protocol.
     */
    public static void setHandler(SessionHandler sessionHandler) {
        handler = sessionHandler;
    }

    /**
     * Creates a session for a client.
     */
    public abstract ItemSubscriptionManager create(String clientIP, ClientLink link, RequestLogger logger)
            throws ChannelException, SessionUpdateException;

    /**
     * Registers a bound session; a conflicting one is reported with a ConflictingSessionException.
     */
    public abstract void register(ItemSubscriptionManager session, ClientLink link, Map<String, ?> metaInfo,
            RequestLogger logger) throws CreditsException, NotificationException;

    public abstract void close(String sessionId, SessionState state);

    public abstract void close(String sessionKey, RequestMode mode, boolean force) throws RequestException;

    public abstract void closeStreaming(String sessionId, SessionState state);

    /**
     * @return whether a session was terminated
     */
    public abstract boolean terminate(String sessionKey, SessionState state, boolean replace, boolean notify);

    public abstract void kill(String sessionId, SessionState state, boolean notify);

    public abstract void detach(String sessionId, long keepaliveMillis, SessionState state);

    public abstract long getTimeout(String version, int key);
}
