/*
 * Declares a read-only monitoring surface over JMX for sessions, requests, sockets, connections
 * and item subscriptions, with one control operation. JMX introspection turns each parameterless
 * getX method into a read-only attribute named X. Every method that takes an argument becomes an
 * operation invoked by name instead, including the size-limited lists and the map readers that
 * take a String. Return types are boxed, so an implementation may answer null for a value it
 * cannot give, as Server does for its own figures.
 */
package com.soldanor.jmx;

import java.util.List;
import java.util.Map;

/**
 * JMX treats this as a standard MBean interface only for a class whose name is this interface's
 * name without the MBean suffix. Renaming either side makes registration fail as not compliant.
 */
public interface ResourceMBean {
    public Long getTotalSubscribedItems();

    public Integer getUsernames();

    /**
     * Because it takes a parameter, JMX exposes this as an operation, not as an attribute. A
     * remote caller can pass null for the boxed Integer bound.
     */
    public List<String> getUsernameListProtected(Integer maxSize);

    public List<String> getUsernameList();

    /**
     * This is an operation keyed by the username string, not an attribute, because of its
     * parameter.
     */
    public List<String> getSessionListForUsername(String username);
    
    public Integer getCurrentSessions();

    public Integer getCurrentPrestartedSessions();

    public Long getCurrentPrestartedAverageWaitMillis();

    public List<String> getCurrentSessionListProtected(Integer maxSize);

    public List<String> getCurrentSessionList();

    public Integer getMaxSessions();

    public Integer getMaxPrestartedSessions();

    public Long getCumulStartedSessions();
    
    public Long getCumulTerminatedSessions();

    /**
     * The String argument makes this an operation. A JMX client sees the returned map as a single
     * value.
     */
    public Map<String,Long> getCumulSessionCloseCauses(String reset);
    
    public Integer getNewStartedSessions();

    public Integer getNewTerminatedSessions();

    public Map<String,Long> getNewSessionCloseCauses(String reset);
    
    /**
     * It has no get prefix, so JMX exposes it only as an operation, and the boxed Boolean reaches
     * a remote caller as the operation's result.
     */
    public Boolean destroySession(String sessionId);
    
    public Integer getCurrentWSSessions();
    
    public Integer getMaxWSSessions();

    public Integer getCurrentHTTPSessions();
    
    public Integer getMaxHTTPSessions();
    
    public Integer getCurrentStreamingSessions();
    
    public Integer getMaxStreamingSessions();
    
    public Long getCumulStreamingRequests();
    
    public Long getCumulStreamingResponses();
    
    public Long getCumulRequestsFailed();
    
    public Long getCumulRequestsRefused();

    public Integer getNewRequestsFailed();
    
    public Integer getNewRequestsRefused();

    public Integer getNewStreamingRequests();
    
    public Integer getNewStreamingResponses();
    
    public Integer getCurrentPollingSessions();
    
    public Integer getMaxPollingSessions();
    
    public Long getCumulPollingRequests();
    
    public Long getCumulPollingResponses();
    
    public Integer getNewPollingRequests();
    
    public Integer getNewPollingResponses();
    
    public Long getCumulControlResponses();
    
    public Integer getNewControlRequests();
    
    public Integer getNewControlResponses();
   
    public Long getCumulPageResponses();
    
    public Integer getNewPageRequests();
    
    public Integer getNewPageResponses();
    
    public Long getCumulUnrecognizedRequests();
    
    public Integer getNewUnrecognizedRequests();
    
    public Long getCumulResponses();
    
    public Integer getNewRequests();
    
    public Integer getNewResponses();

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
    
    public Long getCumulHandshakesFailed();

    public Integer getNewConnections();
    
    public Integer getNewDisconnections();
    
    public Map<String,Long> getNewConnecionCloseCauses(String reset);
    
    public Map<String,Long> getNewConnectionCloseCauses(String reset);

    public Integer getNewHandshakesFailed();
    
    public Integer getCurrentItemSubscriptions();
    
    public Integer getMaxItemSubscriptions();
    
    public Integer getNewItemSubscriptions();

    public Integer getNewItemUnsubscriptions();
    
    /**
     * Like the other map readers here, it takes a String, so JMX lists it among the operations
     * rather than the attributes.
     */
    public Map<String,Long> getCurrClientVersions(String reset);
}
