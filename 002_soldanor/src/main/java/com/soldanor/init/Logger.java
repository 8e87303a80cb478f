package com.soldanor.init;

/**
 * A category logger that hands out loggers of its sub-categories.
 */
public class Logger extends ProxyLogger {

    private Logger(String category) {
        super(category);
    }

    public static Logger getLogger(String category) {
        return new Logger(category);
    }

    public static Logger getLogger(String prefix, String category, String subCategory) {
        return new Logger(categoryOf(prefix, category, subCategory));
    }

    @Override
    public Logger createLogger(String name) {
        return new Logger(getName() + "." + name);
    }

    @Override
    public Logger getChild(String name) {
        return createLogger(name);
    }
}
