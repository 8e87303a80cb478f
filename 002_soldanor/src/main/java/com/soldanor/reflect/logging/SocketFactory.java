package com.soldanor.reflect.logging;

/**
 * The log of a category whose lines carry the socket they are about (see
 * {@link com.soldanor.util.log.Logger#log(com.soldanor.init.LogLevel, String, Object...)}).
 */
public class SocketFactory extends com.soldanor.util.log.Logger {

    SocketFactory(String category) {
        super(category);
    }

    /**
     * @return the log of the category, for lines about no client in particular
     */
    public com.soldanor.init.ProxyLogger root() {
        return this;
    }
}
