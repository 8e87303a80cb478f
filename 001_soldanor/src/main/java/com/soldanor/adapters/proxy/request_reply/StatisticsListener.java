package com.soldanor.adapters.proxy.request_reply;

/**
 * Told, on a thread of its own, of the duration of each request answered by the Remote Server
 * and of each request that timed out; requests are named by their method, e.g. "GIS".
 */
public interface StatisticsListener {

    public void onReplyReceived(String requestType, long durationNanos);

    public void onReplyTimeot(String requestType);
}
