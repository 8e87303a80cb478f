package com.soldanor.session2;

import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.log.ResponseSink;

/**
 * A client session as its requests see it: the parameters it was created with and what is known of
 * its client.
 */
public interface Session {

    /**
     * @return the value of the parameter, null if it was not given
     */
    AsciiLine getParameter(String name);

    /**
     * @return the value of the parameter, looked for also where it is not expected; null if none
     */
    AsciiLine findParameter(String name);

    boolean supportsRemote();

    /**
     * @return the log of the session's requests
     */
    ResponseSink getState();

    /**
     * @return what is known of the session's client, null if nothing yet
     */
    ModelSessionInfo getInfo();
}
