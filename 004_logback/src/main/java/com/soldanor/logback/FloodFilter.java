package com.soldanor.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

/**
 * Logback filter that lets one event through per interval of <code>minMillis</code>
 * milliseconds and denies the others; with no <code>minMillis</code> it lets every event through.
 */
public class FloodFilter extends Filter<ILoggingEvent> {

    private volatile Long minMillis = null;

    private boolean passed = false;
    private long lastPassed;

    public void setMinMillis(String minMillis) {
        this.minMillis = (minMillis == null) ? null : Long.valueOf(minMillis.trim());
    }

    public String getMinMillis() {
        Long value = minMillis;
        return (value == null) ? null : value.toString();
    }

    @Override
    public synchronized FilterReply decide(ILoggingEvent event) {
        Long interval = minMillis;
        long time = event.getTimeStamp();
        if (interval != null && passed && time - lastPassed < interval) {
            return FilterReply.DENY;
        }
        passed = true;
        lastPassed = time;
        return FilterReply.NEUTRAL;
    }
}
