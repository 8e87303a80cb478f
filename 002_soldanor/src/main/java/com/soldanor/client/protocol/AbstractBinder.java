/*
 * Binds a session's current channel endpoint to a server address and then opens a stream through
 * the session's handler. openStream works on the shared SessionBridge held in session, reaching
 * its core, connection, params and handler through SessionBridge's static accessors. It binds the
 * endpoint, resets the core, copies the limit, runs one IoRequest on the supplied executor, and
 * only then delegates the open, returning the handler's Outcome unchanged.
 */
package com.soldanor.client.protocol;

import com.soldanor.client.session.ProtocolSession;
import com.soldanor.client.session.SessionEndpoint;
import com.soldanor.component.channel.ChannelTarget;
import com.soldanor.net.channel.ServerConfig;
import com.soldanor.dispatch2.BindingHandler;
import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Ordered;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.client.request.IoRequest;
import com.soldanor.push.QueueNode;
import com.soldanor.kernel.queue.Endpoint;
import com.soldanor.reflect.CleanupRef;
import com.soldanor.reflect.OperationException;
import com.soldanor.session2.SessionRequest;
import com.soldanor.session2.StreamSession;

import java.io.IOException;

abstract class AbstractBinder extends BindingHandler {

    /**
     * True when assertions are disabled for SessionBridge's class, so the endpoint type check in
     * openStream runs only when assertions are enabled.
     */
    static final boolean assertionsDisabled = !SessionBridge.class.desiredAssertionStatus();
    private static final String REQUEST_NAME = decode("");

    final SessionBridge session;

    AbstractBinder(SessionBridge sessionBridge) {
        super();
        this.session = sessionBridge;
    }

    @Ordered
    public Outcome openStream(ServerConfig serverConfig, SessionRequest request, StreamSession streamSession,
            ProtocolSession protocolSession, AsyncExecutor executor) throws OperationException, IOException, QueueNode {

        ChannelTarget target = ChannelTarget.from(serverConfig.address);
        Endpoint endpoint = SessionBridge.coreOf(this.session).channel.current();
        // With assertions off this check is skipped, and a wrong endpoint type then surfaces as a
        // ClassCastException on the cast below.
        if (!assertionsDisabled && !(endpoint instanceof SessionEndpoint)) {
            throw new AssertionError();
        }

        SessionEndpoint sessionEndpoint = (SessionEndpoint) endpoint;
        SessionBridge.connectionOf(this.session).bind(target, sessionEndpoint, this.session.getSessionId());
        // The limit from params is set after reset, so the reset core ends up carrying the current
        // limit.
        SessionBridge.coreOf(this.session).reset();
        long limit = SessionBridge.paramsOf(this.session).getLimit();
        SessionBridge.coreOf(this.session).setLimit(limit);
        IoRequest ioRequest = new IoRequest(SessionBridge.paramsOf(this.session), false, CleanupRef.CURRENT, REQUEST_NAME);
        // The request is given to the executor before the handler opens the stream, and the
        // handler receives the same executor.
        executor.runSingle(ioRequest);

        Outcome outcome = SessionBridge.handlerOf(this.session).open(request, streamSession, protocolSession, executor);
        return outcome;
    }

    // XOR-decodes an embedded string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 29; break;
                case 1: key = 115; break;
                case 2: key = 55; break;
                case 3: key = 106; break;
                case 4: key = 35; break;
                case 5: key = 61; break;
                default: key = 46; break;
            }
            // Each character is XORed with a key picked by its position modulo 7, combined with
            // one fixed value, and the result is interned.
            chars[i] = (char) (chars[i] ^ (49 ^ key));
        }
        return new String(chars).intern();
    }
}
