/*
 * Defers a submission: running it passes command to executor, and a refusal goes to that
 * executor's rejection handler, as usual for ThreadPoolExecutor.
 */
package com.soldanor.threading.scheduler;

import java.util.concurrent.ThreadPoolExecutor;

class ExecuteTask implements Runnable {
    final RejectionHandler owner;
    final Runnable command;
    final ThreadPoolExecutor executor;
    
    ExecuteTask(RejectionHandler owner, ThreadPoolExecutor executor, Runnable command) {
        this.owner = owner;
        this.executor = executor;
        this.command = command;
    }

    @Override
    public void run() {
        executor.execute(command);
    }
}
