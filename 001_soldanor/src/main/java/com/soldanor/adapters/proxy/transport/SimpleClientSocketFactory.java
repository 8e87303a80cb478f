package com.soldanor.adapters.proxy.transport;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens the sockets of a client-type connection towards the Remote Adapter.
 */
public interface SimpleClientSocketFactory {

    public Socket createSocket(String host, int port) throws IOException;
}
