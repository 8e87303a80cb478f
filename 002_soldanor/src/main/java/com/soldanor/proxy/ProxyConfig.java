package com.soldanor.proxy;

import java.net.InetSocketAddress;

import org.apache.http.HttpHost;

import com.soldanor.init.Platform;

public class ProxyConfig {

    private HttpHost proxyHost;

    public HttpHost getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(HttpHost proxyHost) {
        this.proxyHost = proxyHost;
    }

    private String user;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private InetSocketAddress proxyAddress;

    public InetSocketAddress getProxyAddress() {
        return proxyAddress;
    }

    public void setProxyAddress(InetSocketAddress proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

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
        this.proxyHost = null;
        this.user = null;
        this.password = null;
        this.proxyAddress = null;
        this.domain = null;
        this.scheme = null;
        this.workstation = null;

        int k = SecretKeyHolder.getGate();
        if (Platform.checkGate() == 0) {
            ++k;
            SecretKeyHolder.setGate(k);
        }
    }
}
