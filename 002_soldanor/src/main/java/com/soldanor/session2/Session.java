package com.soldanor.session2;

import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.log.ResponseSink;

/**
 * A client session as its requests read it: the parameters of the request in hand, what the
 * client supports, and the log of its requests.
 */
public interface Session {
    /** Whether the client may subscribe on behalf of a remote instance. */
    boolean supportsRemote();

    /** The parameter of the current request, or null when it is missing. */
    AsciiLine getParameter(String name);

    /** The parameter of the current request or of the session, or null. */
    AsciiLine findParameter(String name);

    ResponseSink getState();
}
