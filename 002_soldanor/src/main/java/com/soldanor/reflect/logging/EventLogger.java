package com.soldanor.reflect.logging;

import com.soldanor.util.logging.SocketLog;

/**
 * A log of the events of the connections, each line carrying the socket it is about.
 */
public class EventLogger extends SocketLog {

    private EventLogger(String category) {
        super(category);
    }

    public static EventLogger create(String prefix, String category, String subCategory) {
        return new EventLogger(categoryOf(prefix, category, subCategory));
    }

    /**
     * Writes an event of no socket in particular, at DEBUG.
     */
    public void logEvent(String message) {
        debug(message);
    }
}
