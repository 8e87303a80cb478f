/*
 * Timeout scheduler with one fixed delay: each register schedules a fresh SafeTimerTask, which
 * hands that delay to the completion.
 */
package com.soldanor.client.request;

import com.soldanor.threading.Scheduler;

final class TimerScheduler implements TimeoutScheduler {
    final Scheduler timer;
    final long delay;

    TimerScheduler(Scheduler t, long interval) {
        this.timer = t;
        this.delay = interval;
    }

    @Override
    public void register(Completion completion) {
        this.timer.schedule(new SafeTimerTask(this, completion), this.delay);
    }
}
