/*
 * Timer job that, when it fires, hands its stored payload to the sender returned by
 * Dispatcher.getSender for its dispatcher.
 */
package com.soldanor.mpn.task;

import java.util.TimerTask;

class DelayedRetryTask extends TimerTask {
    final Dispatcher dispatcher;
    final String payload;
    DelayedRetryTask(Dispatcher dispatcher, String payload) {
        this.dispatcher = dispatcher;
        this.payload = payload;
    }
    
    @Override
    public void run() {
        Dispatcher.getSender(this.dispatcher).send(this.payload);
    }
}
