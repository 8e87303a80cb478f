package com.soldanor.client.protocol;

import com.soldanor.engine.ServerError;
import com.soldanor.engine.SessionInfo;
import com.soldanor.reflect.StreamException;

import java.io.IOException;

/**
 * Told of the outcome of a session's protocol stream: the session, or the failure.
 */
public interface EventListener {

    void onSession(SessionInfo session);

    void onIoError(IOException x);

    void onStreamError(StreamException x);

    void onServerError(ServerError error);

    void onFailure(Throwable t);
}
