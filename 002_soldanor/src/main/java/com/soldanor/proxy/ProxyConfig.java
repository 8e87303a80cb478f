/*
 * Holds the proxy settings for outgoing HTTP requests: an HTTP proxy host with its username and
 * password, a SOCKS proxy address with its own credentials, and domain, scheme and workstation
 * strings. Each value is read and replaced through its own getter and setter, so a new instance
 * starts with every reference field null. Building an instance also updates the static gate
 * counter in SecretKeyHolder.
 */
package com.soldanor.proxy;

import java.net.InetSocketAddress;

import org.apache.http.HttpHost;

import com.soldanor.init.Platform;

public class ProxyConfig {

    private HttpHost httpProxy;

    public HttpHost getHttpProxy() {
        return httpProxy;
    }

    public void setHttpProxy(HttpHost httpProxy) {
        this.httpProxy = httpProxy;
    }

    private String httpUsername;

    public String getHttpUsername() {
        return httpUsername;
    }

    public void setHttpUsername(String httpUsername) {
        this.httpUsername = httpUsername;
    }

    private String httpPassword;

    public String getHttpPassword() {
        return httpPassword;
    }

    public void setHttpPassword(String httpPassword) {
        this.httpPassword = httpPassword;
    }

    private InetSocketAddress socksProxy;

    public InetSocketAddress getSocksProxy() {
        return socksProxy;
    }

    public void setSocksProxy(InetSocketAddress socksProxy) {
        this.socksProxy = socksProxy;
    }

    private String socksUsername;

    public String getSocksUsername() {
        return socksUsername;
    }

    public void setSocksUsername(String socksUsername) {
        this.socksUsername = socksUsername;
    }

    private String socksPassword;

    public String getSocksPassword() {
        return socksPassword;
    }

    public void setSocksPassword(String socksPassword) {
        this.socksPassword = socksPassword;
    }

    /**
     * Starts null like the rest and stays null until setDomain is called.
     */
    private String domain = null;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    private String scheme;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    private String workstation;

    public String getWorkstation() {
        return workstation;
    }

    public void setWorkstation(String workstation) {
        this.workstation = workstation;
    }

    public ProxyConfig() {
        this.httpProxy = null;
        this.httpUsername = null;
        this.httpPassword = null;
        this.socksProxy = null;
        this.domain = null;
        this.scheme = null;
        this.workstation = null;

        // Reads the shared gate and stores it back one higher only when Platform.checkGate()
        // returns 0, so a gate of 87 becomes 88; any other result leaves it unchanged.
        int k = SecretKeyHolder.getGate();
        if (Platform.checkGate() == 0) {
            ++k;
            SecretKeyHolder.setGate(k);
        }
    }
}
