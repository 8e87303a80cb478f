package com.soldanor.reflect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A queue of tasks, which stay on it until they detach from it; nothing in the program runs it yet.
 */
public class TaskQueue {

    private final List<QueuedTask> tasks = new CopyOnWriteArrayList<QueuedTask>();

    void add(QueuedTask task) {
        tasks.add(task);
    }

    void remove(QueuedTask task) {
        tasks.remove(task);
    }
}
