/*
 * Gathers what belongs to one request that is still awaiting its outcome: the ids, token, payload,
 * description and the callback that receives the result.
 */
package com.soldanor.mpn.task;

import com.soldanor.request.RequestCallback;

import java.util.TimerTask;

class PendingRequest {
    public final int requestId;
    public final String deviceId;
    public final String subscriptionId;
    public final String clientId;
    public final String token;
    public final String payload;
    public final String description;
    public final RequestCallback callback;
    /**
     * This is the only field the constructor leaves unset, so it stays null until a timeout task
     * is attached after construction.
     */
    public TimerTask timeoutTask;

    public PendingRequest(int requestId, String deviceId, String subscriptionId, String clientId, String token, String payload, String description, RequestCallback callback) {
        this.requestId = requestId;
        this.deviceId = deviceId;
        this.subscriptionId = subscriptionId;
        this.clientId = clientId;
        this.token = token;
        this.payload = payload;
        this.description = description;
        this.callback = callback;
    }
}
