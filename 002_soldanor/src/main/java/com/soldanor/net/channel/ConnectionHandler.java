package com.soldanor.net.channel;

import com.soldanor.client.protocol.SessionHolder;
import com.soldanor.jmx.SocketAcceptListener;
import com.soldanor.rope.CacheWriter;
import com.soldanor.session2.StreamSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The handler of the connections a listener accepts: it creates the session side of each one, and
 * tells the JMX Server bean of its accepting.
 */
public class ConnectionHandler {

    private final List<SocketAcceptListener> listeners = new CopyOnWriteArrayList<SocketAcceptListener>();

    public void addListener(SocketAcceptListener listener) {
        listeners.add(listener);
    }

    /**
     * @return the holder of the session of an accepted connection, which creates the session or binds
     *         it to the connection
     */
    public SessionHolder createSessionHolder() {
        return new SessionHolder();
    }

    /**
     * @return the stream the responses of an accepted connection are written to; its encoder is the
     *         output the connection's session is created or bound with
     */
    public StreamSession createStream() {
        return new CacheWriter();
    }
}
