package com.soldanor.web;

import com.soldanor.util.log.ResponseSink;
import com.soldanor.web.http.RequestListener;
import com.soldanor.web.http.RequestState;

import java.util.Date;

/**
 * The conditional requests of the channels that validate the clients' copies.
 */
public final class CacheHelper {
    /** The channel option of validating the clients' copies. */
    public static final int VALIDATE = 1;

    private CacheHelper() {
    }

    /**
     * @return whether the response is to be replaced by a status: a conditional request on a channel
     *         that validates the clients' copies, whose date is within a second of now, as for the
     *         cached pages
     */
    public static boolean isModified(RequestState state, int options, RequestListener listener, ResponseSink log) {
        Date since = state.getIfModifiedSince();
        return (options & VALIDATE) != 0 && since != null && ServerTime.NOW.getTime() - since.getTime() <= 1000L;
    }
}
