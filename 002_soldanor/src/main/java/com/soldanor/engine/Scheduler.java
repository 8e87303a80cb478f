package com.soldanor.engine;

import java.util.Date;
import java.util.TimerTask;

/**
 * The timer of the engine's delayed work, such as the delayed release of shared subscriptions.
 */
public class Scheduler extends com.soldanor.threading.Scheduler {

    private static final Scheduler instance = new Scheduler();

    private Scheduler() {
        super("Engine scheduler");
    }

    public static Scheduler getInstance() {
        return instance;
    }

    /**
     * Runs the task at the given time, then every period if the period is positive.
     *
     * @param when the time, in milliseconds since the epoch
     * @param fixedRate whether the runs keep to the rate rather than to the period after each run
     */
    public void schedule(TimerTask task, long period, long when, boolean fixedRate) {
        Date at = new Date(when);
        if (period <= 0L) {
            schedule(task, at);
        } else if (fixedRate) {
            scheduleAtFixedRate(task, at, period);
        } else {
            schedule(task, at, period);
        }
    }
}
