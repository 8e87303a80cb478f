package com.soldanor.util.logging;

import com.soldanor.init.ProxyLogger;

/**
 * The logger of the requests of one client.
 */
public class RequestLogger extends ProxyLogger {

    public RequestLogger(String category) {
        super(category);
    }
}
