package com.soldanor.selector;

import java.nio.channels.Selector;
import java.util.TimerTask;

/**
 * Wakes a {@link SelectorLoop} up periodically, so that its cleanup runs even when no channel is ready;
 * ends when the loop's selector is closed.
 */
class LoopTask extends TimerTask {
    private final SelectorLoop loop;

    LoopTask(SelectorLoop loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        Selector selector = SelectorLoop.selectorOf(loop);
        if (selector.isOpen()) {
            selector.wakeup();
        } else {
            cancel();
        }
    }
}
