package com.soldanor.util.timer;

import com.soldanor.selector.SelectorLoop;

/**
 * Told of each turn of a {@link SelectorLoop}.
 */
public interface LoopObserver {
    /**
     * @param loopTime the time (ms) since the previous select returned
     * @param now the time the turn ended
     */
    void loopCompleted(long loopTime, long now, SelectorLoop loop);
}
