/*
 * Accumulates a selector loop's figures for one sampling period in public fields that callers
 * update directly. reset starts a period at a given time and report turns the fields into one log
 * line. report clears nothing, so the caller must call reset after it to begin the next period.
 */
package com.soldanor.selector;

import com.soldanor.init.DiagnosticLogger;

/**
 * The statistics of a {@link SelectorLoop} over a sampling period.
 */
public class LoopStats {
    public long lastSnapshotTime;
    public long totalLoopTime;
    public long maxLoopTime;
    public long maxSelectTime;
    public int selectCount;
    public int emptySelectCount;
    public long keyCount;
    public int cleanupCount;

    /**
     * Starts a new sampling period.
     */
    public void reset(long now) {
        lastSnapshotTime = now;
        totalLoopTime = 0;
        maxLoopTime = 0;
        maxSelectTime = 0;
        selectCount = 0;
        emptySelectCount = 0;
        keyCount = 0;
        cleanupCount = 0;
    }

    public void cleanupDone() {
        cleanupCount++;
    }

    /**
     * Writes the statistics of the period ending now.
     */
    public void report(DiagnosticLogger log, long now, boolean summary) {
        // The average of keys per select uses integer division and is 0 when no select ran: 7 keys
        // over 2 selects gives 3.
        String text = "in " + (now - lastSnapshotTime) + " ms: " + selectCount + " selects (" + emptySelectCount
                + " empty), " + (selectCount > 0 ? keyCount / selectCount : 0) + " keys on average, loops "
                + totalLoopTime + " ms (longest " + maxLoopTime + " ms), longest select " + maxSelectTime + " ms, "
                + cleanupCount + " cleanups";
        if (summary) {
            log.writeSummary(text);
        } else {
            log.write(text);
        }
    }
}
