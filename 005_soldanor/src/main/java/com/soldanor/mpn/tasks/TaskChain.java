package com.soldanor.mpn.tasks;

import com.soldanor.init.Logger;

import java.util.concurrent.Executor;

/**
 * A task of a context, run on an executor, then followed by another task if one is given.
 */
public class TaskChain {

    private final String context;
    private final Runnable task;
    private final Logger logger;

    private TaskChain(String context, Runnable task, Logger logger) {
        this.context = context;
        this.task = task;
        this.logger = logger;
    }

    public static TaskChain schedule(String context, Runnable task, Logger logger) {
        return new TaskChain(context, task, logger);
    }

    /**
     * The removal of a device whose token the platform refused; the push adapters reach no store,
     * so the request is logged.
     */
    public static TaskChain scheduleRemoval(String context, Logger logger) {
        return new TaskChain(context, () -> logger.warn("Requested: " + context), logger);
    }

    public void start(Executor executor) {
        launch(executor, null);
    }

    /**
     * @param then run after the task, if not null
     */
    public void launch(Executor executor, Runnable then) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                logger.error("Failed: " + context, e);
            }
            if (then != null) {
                then.run();
            }
        });
    }
}
