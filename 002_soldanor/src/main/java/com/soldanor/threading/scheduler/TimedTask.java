package com.soldanor.threading.scheduler;

class TimedTask extends ManagedTask {

    // reference to the enclosing ManagedExecutor
    final ManagedExecutor scheduler;

    private final boolean trackingEnabled;

    private final com.soldanor.core.threading.TaskTimer runTimer, queueTimer;
    
    public TimedTask(ManagedExecutor scheduler, Runnable runnable) {
        super(scheduler, runnable);
        // initialize boolean flag, async task tracking may be turned on/off at any time
        this.scheduler = scheduler;
        this.trackingEnabled = ManagedExecutor.getWorkQueue(this.scheduler).isTrackingEnabled();
        // feed the default timer instance
        this.runTimer = ManagedExecutor.getPrimaryHelper(scheduler).createTimer();
        this.queueTimer = ManagedExecutor.getSecondaryHelper(scheduler).createTimer();
    }

    @Override
    protected void execute() {
        if (this.trackingEnabled) ManagedExecutor.getWorkQueue(this.scheduler).beginTask();
        try {
            super.execute();
        }
        finally {
            if (this.trackingEnabled) ManagedExecutor.getWorkQueue(this.scheduler).endTask();
            this.runTimer.complete();
            this.queueTimer.complete();
        }
    }

    /**
     * Records run time span.
     * 
     * @param beginTime system time at begin of execution
     */
    public final void recordRunTime(final long beginTime) {
        final long endTime = System.currentTimeMillis();
        // get the runtime of this execution
        final long runTime = endTime - beginTime;
        // and feed the default timer instance
        this.runTimer.record(runTime, endTime, this);
    }

    /**
     * Records queuing time span
     * 
     * @param submitTime system time at begin of submission
     */
    public final void recordQueueTime(final long submitTime) {
        final long receiveTime = System.currentTimeMillis();
        // get the queue time of this execution
        final long queueTime = receiveTime - submitTime;
        // and feed the default timer instance
        this.queueTimer.record(queueTime, receiveTime, this);
    }
}
