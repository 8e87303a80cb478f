/*
 * Timer job that looks up the dispatcher's sender only when it runs, not when it is scheduled, and
 * sends the stored message through it.
 */
package com.soldanor.mpn.task;

import java.util.TimerTask;

class DelayedSendTask extends TimerTask {
    final Dispatcher dispatcher;
    final String message;
    DelayedSendTask(Dispatcher dispatcher, String message) {
        this.dispatcher = dispatcher;
        this.message = message;
    }
    
    @Override
    public void run() {
        Dispatcher.getSender(this.dispatcher).send(this.message);
    }
}
