package com.soldanor.net.channel;

import com.soldanor.logback_bridge.IPMatchChecker;
import com.soldanor.net.socket.ServerAddress;

import java.net.InetAddress;
import java.net.Socket;

/**
 * The server's {@link IPMatchChecker}. Among the arguments of a log event it recognises the socket
 * of a client connection (the address as the socket sees it), the {@link ServerAddress} that the
 * client reported through the PROXY protocol (the preferred address), and a {@link Session} (the
 * address it was created from).
 */
public class ClientAddressChecker implements IPMatchChecker {

    @Override
    public Boolean isMatchingIP(InetAddress address, Object[] args, boolean usePreferred) {
        if (address == null) {
            return null;
        }
        // With usePreferred, a reported address hides the socket's one.
        boolean reported = false;
        if (usePreferred) {
            for (Object arg : args) {
                if (arg instanceof ServerAddress && ((ServerAddress) arg).getAddress() != null) {
                    reported = true;
                }
            }
        }
        Boolean match = null;
        for (Object arg : args) {
            InetAddress client;
            if (arg instanceof ServerAddress) {
                client = ((ServerAddress) arg).getAddress();
            } else if (arg instanceof Socket && !reported) {
                client = ((Socket) arg).getInetAddress();
            } else {
                continue;
            }
            if (client != null) {
                if (address.equals(client)) {
                    return Boolean.TRUE;
                }
                match = Boolean.FALSE;
            }
        }
        return match;
    }

    @Override
    public Boolean isMatchingSessionCreatorIP(InetAddress address, Object[] args, boolean usePreferred) {
        if (address == null) {
            return null;
        }
        Boolean match = null;
        for (Object arg : args) {
            if (arg instanceof Session && ((Session) arg).getAddress() != null) {
                if (address.equals(((Session) arg).getAddress())) {
                    return Boolean.TRUE;
                }
                match = Boolean.FALSE;
            }
        }
        return match;
    }
}
