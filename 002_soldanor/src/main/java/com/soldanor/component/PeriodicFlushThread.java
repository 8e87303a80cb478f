/*
 * Background thread that waits a set number of minutes, then repeatedly reports the log sink's
 * description through StatusReporter.
 */
package com.soldanor.component;

import com.soldanor.reflect.LogSink;

final class PeriodicFlushThread extends Thread {
    final long intervalMinutes;
    final LogSink sink;
    private static final String suffix = "".intern();

    PeriodicFlushThread(long intervalMinutes, LogSink sink) {
        this.intervalMinutes = intervalMinutes;
        this.sink = sink;
    }

    @Override
    public void run() {
        // Converts minutes to milliseconds, e.g. 5 minutes gives 5 * 60 * 1000 = 300000 ms.
        long delayMillis = this.intervalMinutes * 60L * 1000L;

        // An interrupt only cuts the initial wait short, and reporting then begins as normal.
        try {
            sleep(delayMillis);
        } catch (InterruptedException e) {
        }

        // After the initial delay, reports continuously without pausing
        while (true) {
            // Runtime exceptions and errors from describe or report are swallowed so the loop
            // keeps running.
            try {
                StatusReporter.report(this.sink.describe() + suffix);
            } catch (RuntimeException | Error e) {
            }
        }
    }
}
