package com.soldanor.client.session;

/**
 * Told of the delays of the updates pushed to a connection.
 */
public interface DelayListener {

    void onDelay(long delay);
}
