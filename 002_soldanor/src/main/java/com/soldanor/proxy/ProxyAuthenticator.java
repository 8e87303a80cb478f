package com.soldanor.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the authentication requests of a SOCKS proxy with its configured credentials.
 */
class ProxyAuthenticator extends Authenticator {
    private final String username;
    private final String password;

    ProxyAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // a proxy asks as a proxy, a SOCKS proxy through the SOCKS5 protocol; any other host gets nothing
        if (getRequestorType() != RequestorType.PROXY && !"SOCKS5".equals(getRequestingProtocol())) {
            return null;
        }
        return new PasswordAuthentication(username, password != null ? password.toCharArray() : new char[0]);
    }
}
