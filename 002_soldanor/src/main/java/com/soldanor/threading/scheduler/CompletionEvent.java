package com.soldanor.threading.scheduler;

import com.soldanor.util.threading.QueuedTask;

/**
 * The delivery, on the pool, of the end of a tracked task.
 */
class CompletionEvent extends QueuedTask {

    private final DispatchTask source;

    CompletionEvent(DispatchTask source) {
        this.source = source;
    }

    @Override
    public void execute() {
        source.scheduler.completionDelivered();
    }
}
