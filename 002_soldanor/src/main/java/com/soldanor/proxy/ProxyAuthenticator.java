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
        return new PasswordAuthentication(username, password != null ? password.toCharArray() : new char[0]);
    }
}
