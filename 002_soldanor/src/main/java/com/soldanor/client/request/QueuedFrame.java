/*
 * Error frame bound to the engine an AbstractQueuedTask exposes through getQueue.
 */
package com.soldanor.client.request;

public class QueuedFrame extends ErrorFrame {
    final AbstractQueuedTask owner6;

    public QueuedFrame(AbstractQueuedTask p) {
        super(AbstractQueuedTask.getQueue(p));
        this.owner6 = p;
    }
}
