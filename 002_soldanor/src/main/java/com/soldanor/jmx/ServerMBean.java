/*
 * Declares the JMX management interface that Server implements. Parameterless getters become
 * attributes such as Status and UptimeMillis. setMaxSessions and setMaxMPNDevices pair with their
 * getters to form writable attributes. Every other method is an operation, including those that
 * take a checksum.
 */
package com.soldanor.jmx;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ServerMBean {
    
    // ------------------------------------------------------------ VARIOUS ---
    
    public Boolean getIsFullJMXEnabled();
    
    // ---------------------------------------------------------- RUN-TIME ---
    
    public Long getTotalMemory();
    
    public Long getFreeMemory();

    public String getJavaVersion();
    
    /**
     * Server returns null for this and the other attributes backed by ServerCore until a core is
     * attached.
     */
    public Long getUptimeMillis();
    
    public Date getStartupTime();
    
    public String getLSVersion();
    
    public String getLSEdition();
    
    public String getLSLicenseType();
    
    public String getLSClientId();

    public String getLocalHostIP();
    
    public String getLocalHostname();
    
    public String getStatus();
    
    public Long getCumulAcceptPauseMillis();

    public Long getNewAcceptPauseMillis();

    public void shutdown();
    
    public Boolean stop();
    
    public Boolean block(Boolean block);
    
    public Boolean drainSessions(Double seconds);
    
    /**
     * Server passes the negation of this flag to the core and treats null as false.
     */
    public Boolean healthcheck(Boolean on);
    
    public Boolean start();

    // ------------------------------------------------------------ BLOCK ---

    public Boolean disableIP(String ip);
    
    public Boolean enableIP(String ip);

    // ------------------------------------------------------------ MISC ---

    public List<String> getDisabledIPsList();
    
    public Boolean disableHostname(String hostname);
    
    public Boolean enableHostname(String hostname);

    public List<String> getDisabledHostnamesList();
    
    // ---------------------------------------------------------- DEFAULTS ---
    
    public Integer getMaxSessions();
    
    /**
     * Together with its getter, this forms the writable attribute MaxSessions; Server ignores a
     * null value.
     */
    public void setMaxSessions(Integer max);
    
    public Integer getMaxMPNDevices();
    
    public void setMaxMPNDevices(Integer max);
    
    public Integer getSamplingPeriodMillis();
    
    public Date getLastRefreshTime();
    
    /**
     * Server ignores this argument and returns the whole main configuration file.
     */
    public String getConfigFile(String unused);

    @Deprecated
    public String getVersionConfigFile(String unused);

    public String getEditionConfigFile(String unused);

    public Map<String, String> getConfigAsProperties(String checksum);

    @Deprecated
    public Map<String, String> getVersionConfigAsProperties(String checksum);

    public Map<String, String> getEditionConfigAsProperties(String checksum);
    
}
