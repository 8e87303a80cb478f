package com.soldanor.metadata;

import com.soldanor.client.protocol.SessionServices;
import com.soldanor.core.session.SessionState;
import com.soldanor.interfaces.metadata.MetadataControlListener;
import com.soldanor.request.CloseCause;
import com.soldanor.server.ServiceLocator;

/**
 * The server's side of the requests that a Metadata Adapter makes on its own: a forced termination
 * closes the session in the session registry, for a FORCED cause that carries the adapter's code and
 * message when it gives them.
 */
public class SessionTerminator implements MetadataControlListener {

    public void forceSessionTermination(String sessionID) {
        close(sessionID, CloseCause.FORCED);
    }

    public void forceSessionTermination(String sessionID, int causeCode, String causeMessage) {
        close(sessionID, CloseCause.FORCED.withDetails(causeMessage, causeCode));
    }

    /**
     * Refused: the session layer closes a session as a whole, and no single Table of it.
     */
    public void forceUnsubscription(String sessionID, int winIndex) {
        throw new UnsupportedOperationException("Table " + winIndex + " of session " + sessionID
                + " not closed: the server closes no single Table of a session");
    }

    private static void close(String sessionID, CloseCause cause) {
        ServiceLocator.lookup(SessionServices.class).sessions.close(sessionID, new SessionState(cause));
    }
}
