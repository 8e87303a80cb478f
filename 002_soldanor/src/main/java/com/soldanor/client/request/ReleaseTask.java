/*
 * Work item that, when its worker processes it, runs one indexed step of a RetryEngine with the
 * run's frame.
 */
package com.soldanor.client.request;

import com.soldanor.reflect.threading.WorkItem;

class ReleaseTask extends WorkItem {
    final int index;
    final Frame frame;
    final RetryEngine engine;

    ReleaseTask(RetryEngine p, int i, Frame f) {
        this.engine = p;
        this.index = i;
        this.frame = f;
    }

    @Override
    public void process() {
        RetryEngine.attemptAt(this.engine, this.index, this.frame);
    }
}
