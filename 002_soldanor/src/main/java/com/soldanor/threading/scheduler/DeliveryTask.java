/*
 * Hands one queued task to its loop's scheduler unless that scheduler is closed. Any
 * RuntimeException or Error is logged instead of escaping the running thread.
 */
package com.soldanor.threading.scheduler;

import com.soldanor.util.threading.QueuedTask;

class DeliveryTask implements Runnable {
    final DispatchTask loop;
    final QueuedTask task;
    
    DeliveryTask(DispatchTask loop, QueuedTask task) {
        this.loop = loop;
        this.task = task;
    }
    
	@Override
	public void run() {
	    try {
            if (!loop.scheduler.isClosed()) {
                loop.scheduler.dispatch(task);
            }
	    } catch (RuntimeException | Error ex) {
	        ManagedExecutor.getLogger().error(loop.name + errorSuffix, ex);
	    }
	}
	private static final String errorSuffix = "".intern();
}
