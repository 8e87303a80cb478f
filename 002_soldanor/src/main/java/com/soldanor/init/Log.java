package com.soldanor.init;

/**
 * A logger of the server, got by category.
 */
public class Log extends ProxyLogger {

    private Log(String category) {
        super(category);
    }

    public static Log get(String category) {
        return new Log(category);
    }
}
