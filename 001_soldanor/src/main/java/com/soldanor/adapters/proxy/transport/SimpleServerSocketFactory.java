package com.soldanor.adapters.proxy.transport;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Opens the listening sockets of a server-type connection. A listener added here is run when the
 * sockets created so far are no longer valid and must be reopened.
 */
public interface SimpleServerSocketFactory {

    public ServerSocket createServerSocket(int port) throws IOException;

    public void addInvalidationListener(Runnable listener);
}
