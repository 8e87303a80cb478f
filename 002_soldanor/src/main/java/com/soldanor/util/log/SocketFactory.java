package com.soldanor.util.log;

import com.soldanor.net.channel.ServerConfig;
import com.soldanor.net.channel.Session;
import com.soldanor.net.socket.ServerAddress;

import java.net.Socket;

/**
 * The log of a category, which makes the sinks of the category for the clients.
 */
public class SocketFactory extends com.soldanor.reflect.log.SocketFactory {

    SocketFactory(String category) {
        super(category);
    }

    /**
     * @return a sink about a connection accepted by a listener: its lines carry the socket and the
     *         address the client reported (null if none)
     */
    public ResponseSink forSocket(Socket socket, ServerAddress reported, ServerConfig listener) {
        return new ResponseSink(getCategory(), socket, reported);
    }

    /**
     * @return a sink about a session: its lines carry the session
     */
    public ResponseSink create(Session session) {
        return new ResponseSink(getCategory(), session);
    }
}
