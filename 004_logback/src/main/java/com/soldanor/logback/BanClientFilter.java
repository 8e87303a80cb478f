package com.soldanor.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

import com.soldanor.logback_bridge.ExtractClientFilterBridge;
import com.soldanor.logback_bridge.IPMatchChecker;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logback filter that blocks the log messages related to a given client address.
 * 
 * <p>This filter can be configured from logback configuration file with attributes:
 * <ul><li><code>address</code>: ip address.
 * <li><code>usePreferred</code>: if the <code>preferred</code> field is included
 *  in the logged value, indicates that only the IP reported by the remote 
 *  client is to be checked against when using <code>address</code>; true by default.
 * <li><code>includeSessions</code>: indicates that messages related to a session 
 * that has been created from the given address must be blocked too; 
 * false by default.
 * <li><code>minMillis</code>: optional interval between emissions of 
 * "audit" log messages reporting the blocking.</ul>
 */
/*
 <configuration>
 <appender name="text" class="ch.qos.logback.core.ConsoleAppender">
  <layout class="ch.qos.logback.classic.PatternLayout">
   <pattern>%d [%thread] %-5level %logger{35} - %msg%n</pattern>
  </layout>
 </appender>
 <appender name="producer" class="com.soldanor.logback.ProducerAppender">
 </appender>
 <root level="debug">
  <filter class="com.soldanor.logback.BanClientFilter">
   <address>192.168.1.5</address>
  </filter>
  <appender-ref ref="text"/>
  <appender-ref ref="producer"/>
 </root>
</configuration>
*/
public class BanClientFilter extends Filter<ILoggingEvent> {

    /**
     * Looked up on every call, so the instance the bridge returns can change between log events.
     */
    private static ExtractClientFilterBridge getBridge() {
        return ExtractClientFilterBridge.getMyInstance();
    }
    
    private InetAddress host_address = null;
    private boolean usePreferred = true;
    private boolean includeSessions = false;
    
    private final FloodFilter impl = new FloodFilter();
    
    public void setAddress(String address) {
        try {
            // A name that cannot be resolved leaves host_address null, not the previous address.
            host_address = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            host_address = null;
        }
    }
    
    public String getAddress() {
        if (host_address != null) {
            return host_address.getHostAddress();
        } else {
            return null;
        }
    }
    
    public void setUsePreferred(String value) {
        // Any text other than "true" (case ignored), including null, gives false.
        usePreferred = Boolean.valueOf(value);
    }
    
    public String getUsePreferred() {
        return Boolean.toString(usePreferred);
    }

    public void setIncludeSessions(String value) {
        includeSessions = Boolean.valueOf(value);
    }

    public String getIncludeSessions() {
        return Boolean.toString(includeSessions);
    }

    public void setMinMillis(String minMillis) {
        impl.setMinMillis(minMillis);
    }
    
    public String getMinMillis() {
        return impl.getMinMillis();
    }

    @Override
    public FilterReply decide(final ILoggingEvent event) {
        // Events logged with no arguments carry nothing to check and always pass.
        Object[] args = event.getArgumentArray();
        if (args == null) {
            return FilterReply.NEUTRAL;
        }
        IPMatchChecker myImpl = getBridge().getService();
        // Until the bridge provides a checker, this filter lets every event through.
        if (myImpl == null) {
            return FilterReply.NEUTRAL;
        }
        Boolean match = myImpl.isMatchingIP(host_address, args, usePreferred);
        // A null match means the event could not be judged by address; the session creator is
        // checked only then, and only when includeSessions is set.
        if (match == null && includeSessions) {
            match = myImpl.isMatchingSessionCreatorIP(host_address, args, usePreferred);
        }
        if (match == null) {
            return FilterReply.NEUTRAL;
        } else if (match) {
            // The flood filter throttles only the audit warning: blocked events are denied whether
            // or not the warning is emitted.
            if (impl.getMinMillis() != null && impl.decide(event) != FilterReply.DENY) {
                // The warning is logged from a separate thread, not from inside this decide call;
                // its text has no argument array, so this filter lets it through.
                new Thread() {
                    @Override
                    public void run() {
                        Logger currlogger = LoggerFactory.getLogger(event.getLoggerName());
                        currlogger.warn("BanClientFilter: More log for " + host_address);
                    }
                }.start();
            }
            
            return FilterReply.DENY;
        } else {
            return FilterReply.NEUTRAL;
        }
    }
}
