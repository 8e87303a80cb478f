/*
 * Bridges the completion callback of a Pushy send to the adapter. Each listener is bound to one
 * adapter and one request. When the send future completes, it passes both, with the future, to
 * ApnsAdapter.completeSend.
 */
package com.soldanor.mpn.apns;

import com.turo.pushy.apns.ApnsPushNotification;
import com.turo.pushy.apns.PushNotificationResponse;
import com.turo.pushy.apns.util.concurrent.PushNotificationFuture;
import com.turo.pushy.apns.util.concurrent.PushNotificationResponseListener;

/**
 * Hands the outcome of a sent notification to its adapter.
 */
class ResponseListener implements PushNotificationResponseListener<ApnsPushNotification> {

    private final ApnsAdapter adapter;
    private final PushRequest request;

    ResponseListener(ApnsAdapter adapter, PushRequest request) {
        this.adapter = adapter;
        this.request = request;
    }

    @Override
    public void operationComplete(
            PushNotificationFuture<ApnsPushNotification, PushNotificationResponse<ApnsPushNotification>> future) {
        // Nothing is inspected here: the future goes to completeSend as it is, whatever its
        // outcome.
        ApnsAdapter.completeSend(adapter, request, future);
    }
}
