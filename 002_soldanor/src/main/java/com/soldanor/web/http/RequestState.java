package com.soldanor.web.http;

import com.soldanor.reflect.AsciiLine;

import java.util.Date;

/**
 * An HTTP request being answered.
 */
public interface RequestState {

    /**
     * The headers of a request.
     */
    interface Headers {
        /** @return the request's main header line (its host), or null */
        AsciiLine getPrimary();

        /** @return the request's second header line (its user agent), or null */
        AsciiLine getSecondary();

        /** @return all the headers, for the log */
        String describe();
    }

    /** @return the date of the If-Modified-Since header, or null */
    Date getIfModifiedSince();

    /** @return the protocol of the request line (HTTP/1.1) */
    String getProtocol();

    /** @return whether the connection can still be answered */
    boolean isActive();

    /** @return the client's address */
    AsciiLine getSource();

    /** @return the path of the request line */
    AsciiLine getTarget();

    Headers getHeaders();
}
