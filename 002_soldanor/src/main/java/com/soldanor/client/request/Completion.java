/*
 * Callback run when a scheduled timeout fires, given its delay.
 */
package com.soldanor.client.request;

public interface Completion {
    void onTimeout(long delay);
}
