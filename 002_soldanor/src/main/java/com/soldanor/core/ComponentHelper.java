package com.soldanor.core;

import com.soldanor.init.ProxyLogger;

/**
 * Reports the failures that leave the server unable to serve a part of its work.
 */
public final class ComponentHelper {
    private static final ProxyLogger log = ProxyLogger.getLogger("com.soldanor.core");

    private ComponentHelper() {
    }

    public static void fatal(String message) {
        log.fatal(message);
    }
}
