package com.soldanor.component;

import com.soldanor.init.ProxyLogger;

/**
 * Writes the periodic status reports to the log.
 */
final class StatusReporter {
    private static final ProxyLogger log = ProxyLogger.getLogger("com.soldanor.component.status");

    private StatusReporter() {
    }

    static void report(String status) {
        log.info(status);
    }
}
