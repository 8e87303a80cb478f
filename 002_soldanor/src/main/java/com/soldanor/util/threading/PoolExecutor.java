package com.soldanor.util.threading;

import com.soldanor.selector.SelectorLoop;
import com.soldanor.util.timer.LoopObserver;

/**
 * Follows the turns of a listener's accept loop: how many, and the longest.
 */
public class PoolExecutor implements LoopObserver {
    private volatile long loops;
    private volatile long longestLoop;

    @Override
    public void loopCompleted(long loopTime, long now, SelectorLoop loop) {
        loops++;
        if (loopTime > longestLoop) {
            longestLoop = loopTime;
        }
    }

    public long getLoops() {
        return loops;
    }

    public long getLongestLoop() {
        return longestLoop;
    }
}
