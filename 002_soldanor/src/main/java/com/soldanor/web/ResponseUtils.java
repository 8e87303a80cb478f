package com.soldanor.web;

import com.soldanor.util.log.ResponseSink;
import com.soldanor.web.http.RequestListener;
import com.soldanor.web.http.RequestState;

/**
 * The statuses of the responses.
 */
public final class ResponseUtils {

    private ResponseUtils() {
    }

    /**
     * @return the status that replaces a response (see {@link CacheHelper#isModified}): 304, not modified
     */
    public static int statusFor(RequestState state, int options, RequestListener listener, ResponseSink log) {
        return 304;
    }
}
