package com.soldanor.mpn.task;

import java.util.Timer;

/**
 * Sends a session's messages through its sender, at once or after a delay on the timer's thread.
 * A message whose send fails at once is sent again, once, after the retry delay.
 */
class Dispatcher {

    /**
     * Where the messages go.
     */
    interface Sender {
        void send(String message);
    }

    private final Sender sender;
    private final Timer timer;
    private final long retryDelay;

    Dispatcher(Sender sender, Timer timer, long retryDelay) {
        this.sender = sender;
        this.timer = timer;
        this.retryDelay = retryDelay;
    }

    static Sender getSender(Dispatcher dispatcher) {
        return dispatcher.sender;
    }

    void send(String message) {
        try {
            sender.send(message);
        } catch (RuntimeException e) {
            timer.schedule(new DelayedRetryTask(this, message), retryDelay);
        }
    }

    void sendLater(String message, long delay) {
        timer.schedule(new DelayedSendTask(this, message), delay);
    }
}
