package com.soldanor.dispatch;

import com.soldanor.init.ProxyLogger;

/**
 * The logger of the dispatch classes: it also logs the failures of their tasks under a tag.
 */
public class DispatchLogger extends ProxyLogger {

    public DispatchLogger(String category) {
        super(category);
    }

    /**
     * Logs a failure of a task that the dispatch classes catch and go on after.
     */
    public void logError(String tag, Throwable failure) {
        error(tag.isEmpty() ? "Task failed" : tag, failure);
    }
}
