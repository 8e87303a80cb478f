package com.soldanor.net.socket;

import java.net.InetAddress;

/**
 * The address of a client as the PROXY-protocol header reports it, which may differ from the
 * address that the socket sees.
 */
public class ServerAddress {

    private final InetAddress address;
    private final int port;

    public ServerAddress(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
