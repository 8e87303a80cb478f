package com.soldanor.reflect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A queue of tasks that are run again on each pass until they detach from it.
 */
public class TaskQueue {

    private final List<QueuedTask> tasks = new CopyOnWriteArrayList<QueuedTask>();

    void add(QueuedTask task) {
        tasks.add(task);
    }

    void remove(QueuedTask task) {
        tasks.remove(task);
    }

    /** Runs each task of the queue once. */
    public void runAll() {
        for (QueuedTask task : tasks) {
            task.execute();
        }
    }
}
