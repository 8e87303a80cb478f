package com.soldanor.net.channel;

import java.net.InetAddress;

/**
 * A session on a client connection: the address and port of the client that created it, and the
 * local port it came in on.
 */
public interface Session {

    InetAddress getAddress();

    int getPort();

    int getLocalPort();
}
