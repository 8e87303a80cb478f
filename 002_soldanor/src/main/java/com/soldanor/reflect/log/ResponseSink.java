package com.soldanor.reflect.log;

import com.soldanor.init.ProxyLogger;

/**
 * The log of a category, where a request's handling writes what it did.
 */
public class ResponseSink extends ProxyLogger {

    protected ResponseSink(String category) {
        super(category);
    }

    public static ResponseSink getCategory(String category) {
        return new ResponseSink(category);
    }
}
