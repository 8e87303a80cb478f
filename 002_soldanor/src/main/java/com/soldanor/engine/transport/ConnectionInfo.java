package com.soldanor.engine.transport;

import com.soldanor.reflect.AsciiLine;

import java.net.InetAddress;

/**
 * The connection a session is bound to, as the engine sees it.
 */
public interface ConnectionInfo {

    boolean isSecure();

    InetAddress getAddress();

    int getPort();

    int getLocalPort();

    /**
     * @return the timeout the client asked for
     */
    AsciiLine getTimeout();

    /**
     * @return a handler of the transport of the connection
     */
    TransportHandler createHandler();
}
