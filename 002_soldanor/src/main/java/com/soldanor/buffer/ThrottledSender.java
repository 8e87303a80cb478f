package com.soldanor.buffer;

import com.soldanor.diff.MarkerRequest;
import com.soldanor.diff.Request;

/**
 * What the throttled sending of a session's updates shares with its {@link UpdateBuffer}: the
 * end-of-snapshot marker and the key of a request's subscription.
 */
final class ThrottledSender {
    static final Request endOfSnapshotMarker = new MarkerRequest(0L, null);

    private ThrottledSender() {
    }

    static String readSubscriptionKey(Request request) {
        return String.valueOf(request.getItemInfo());
    }
}
