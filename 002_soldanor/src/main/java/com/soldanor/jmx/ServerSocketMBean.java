/*
 * Declares a JMX management interface for one listening server socket. It covers identity
 * attributes, current and maximum socket counts by kind, cumulative and new connection counters,
 * maps of chosen TLS protocols and cipher suites, and accept-pause times. It adds disable and
 * enable operations.
 */
package com.soldanor.jmx;

import java.util.Map;

/**
 * JMX applies the standard MBean pattern only to a class named ServerSocket that implements this
 * interface.
 */
public interface ServerSocketMBean {
    
    // ------------------------------------------------------------ VARIOUS ---
    
    public String getServerName();

    public String getLocalInterface();
    
    public Integer getLocalPort();
    
    public Boolean getIsSSL();
    
    // ---------------------------------------------------------- RUN-TIME ---
    
    public Integer getCurrentSockets();
    
    public Integer getCurrentHTTPSockets();
    
    public Integer getCurrentHTTPSSockets();

    public Integer getCurrentWSSockets();
    
    public Integer getCurrentWSSSockets();
    
    public Integer getCurrentIdleSockets();
    
    public Integer getCurrentHandshakingSockets();
    
    public Integer getMaxSockets();
    
    public Integer getMaxHTTPSockets();

    public Integer getMaxHTTPSSockets();
    
    public Integer getMaxWSSockets();
    
    public Integer getMaxWSSSockets();
    
    public Integer getMaxIdleSockets();

    public Integer getMaxHandshakingSockets();
    
    public Long getCumulConnections();
    
    public Long getCumulHTTPConnections();
    
    public Long getCumulHTTPSConnections();
    
    public Long getCumulWSUpgrades();
    
    public Long getCumulWSSUpgrades();
    
    public Long getCumulDisconnections();
    
    public Map<String,Long> getCumulConnecionCloseCauses(String reset);
    
    public Map<String,Long> getCumulConnectionCloseCauses(String reset);

    /**
     * Taking a String makes this an operation rather than an attribute, like the other map readers
     * in this interface.
     */
    public Map<String,Long> getCumulTLSProtocolsChosen(String reset);

    public Map<String,Long> getCumulTLSCipherSuitesChosen(String reset);

    public Long getCumulHandshakesFailed();

    public Integer getNewConnections();
    
    public Integer getNewDisconnections();
    
    public Map<String,Long> getNewConnecionCloseCauses(String reset);
    
    public Map<String,Long> getNewConnectionCloseCauses(String reset);

    public Map<String,Long> getNewTLSProtocolsChosen(String reset);

    public Map<String,Long> getNewTLSCipherSuitesChosen(String reset);
    
    public Integer getNewHandshakesFailed();
    
    /**
     * These have the same names as Server's accept-pause pair, which there come from a cumulative
     * total and from the latest sample.
     */
    public Long getCumulAcceptPauseMillis();

    public Long getNewAcceptPauseMillis();
    
    /**
     * These are operations with no result, so a JMX client learns only whether the invocation
     * threw.
     */
    public void disable();
    
    public void enable();
    
}
