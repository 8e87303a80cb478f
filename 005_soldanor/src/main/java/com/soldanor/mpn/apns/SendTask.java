/*
 * Runnable that sends a notification later. It first fixes the request's badge count from the
 * payload, then passes the payload's fields to the adapter's send, turning any failure into a
 * callback.
 */
package com.soldanor.mpn.apns;

import com.soldanor.init.Logger;
import com.soldanor.mpn.message.payload.ApnsPayload;

/**
 * Sends a notification later, with the badge count of its notification format, or none.
 */
class SendTask implements Runnable {

    private final ApnsAdapter adapter;
    private final Logger logger;
    private final PushRequest request;
    private final ApnsPayload payload;

    SendTask(ApnsAdapter adapter, Logger logger, PushRequest request, ApnsPayload payload) {
        this.adapter = adapter;
        this.logger = logger;
        this.request = request;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            // getCount parses the badge's string form, so a non-numeric badge throws here and ends
            // up in the catch below.
            Integer count = payload.getCount();
            // A missing badge becomes 0 (none) rather than null, so the request no longer defers
            // to the format. For example, badge "3" gives 3 and no badge gives 0.
            request.count = count != null ? count : 0;
            adapter.send(request, payload.toMap());
        } catch (Exception e) {
            // Any exception, from a bad badge or from the send, is logged and also reported to the
            // request's callback as its failure.
            logger.error("Cannot send request " + request.requestId, e);
            request.callback.onFailure(request, e);
        }
    }
}
