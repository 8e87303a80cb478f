package com.soldanor.web.http;

import java.util.Date;

/**
 * Writes the status line and the headers of a response.
 */
public interface ResponseWriter {
    /** The method of the requests whose answers carry the product's two names. */
    String METHOD = "GET";

    void writeStatusLine(String protocol, int code, String reason);

    void addHeader(String name, String value);

    void addDateHeader(String name, Date date);

    void setContentType(String type);

    /**
     * Sets how long (ms) the response may be cached.
     */
    void setExpiry(long millis);

    boolean isOpen();
}
