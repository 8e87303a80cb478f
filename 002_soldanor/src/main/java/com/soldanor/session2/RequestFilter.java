package com.soldanor.session2;

import com.soldanor.net.channel.Session;
import com.soldanor.reflect.response.ResponseSink;
import com.soldanor.session.protocol.ProtocolSession;

/**
 * Tells whether a request matches, answering an error to the sink where it must not be served.
 */
public interface RequestFilter {

    boolean matches(Request request, Session session, StreamSession stream, ProtocolSession protocolSession,
            ResponseSink sink);
}
