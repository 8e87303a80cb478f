package com.soldanor.client.protocol;

import com.soldanor.client.session.ProtocolSession;
import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.reflect.OperationException;
import com.soldanor.session2.SessionRequest;
import com.soldanor.session2.StreamSession;

/**
 * Handles the messages of a session bound to a stream; a {@link ListenerForwarder} hands them to the
 * session one at a time.
 */
class MessageHandler {

    final SessionBridge bridge;

    private MessageHandler(SessionBridge bridge) {
        this.bridge = bridge;
    }

    static MessageHandler create(Class<MessageHandler> type, SessionBridge bridge) {
        return new MessageHandler(bridge);
    }

    /**
     * Opens the message stream of the session on its newly bound stream.
     *
     * @return null: the invocation goes on in the executor
     */
    Outcome open(SessionRequest request, StreamSession stream, ProtocolSession protocol, AsyncExecutor executor)
            throws OperationException {
        return null;
    }
}
