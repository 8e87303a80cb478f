package com.soldanor.protocol.transport;

import com.soldanor.client.protocol.SessionParams;
import com.soldanor.dispatch.TraceFlags;
import com.soldanor.protocol.Connection;
import com.soldanor.protocol.api.ControlWriter;
import com.soldanor.protocol.api.EventListener;
import com.soldanor.protocol.api.SessionHandler;
import com.soldanor.protocol.api.Transport;
import com.soldanor.subscription2.DataProvider;

/**
 * Base of the factories of a protocol's transports, writers, senders and handlers.
 */
public abstract class BaseTransportFactory {

    /** Whether a rerouted request is answered with an error; off unless set. */
    public static volatile boolean failOnReroute;

    /** The text forms of the lines; the delimiter is the protocol's field separator. */
    protected final TransportContext context = new TransportContext("|");

    public abstract boolean isUnavailable();

    public abstract Transport createTransport(DataProvider provider, boolean isMpxFrozen, SessionParams serverVersion,
            TraceFlags traceFlags);

    public abstract ControlWriter createWriter(Connection connection);

    public abstract EventListener createSender(Connection connection);

    public abstract SessionHandler createHandler(Connection connection, int messageSendInterval);
}
