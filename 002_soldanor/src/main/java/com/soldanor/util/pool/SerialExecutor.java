package com.soldanor.util.pool;

import com.soldanor.init.ProxyLogger;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Runs tasks on an executor, those of the same key one at a time in the order they were given,
 * those of different keys side by side.
 */
public class SerialExecutor<K> {
    private final String name;
    private final Executor executor;
    private final ClassLoader contextLoader;
    private final boolean catchErrors;
    private final ProxyLogger log;
    private final HashMap<K, ArrayDeque<Runnable>> queues = new HashMap<>();

    /**
     * @param contextLoader the context class loader of the tasks, or null for the pool thread's
     * @param catchErrors whether a failing task is logged and the key's next tasks still run
     */
    public SerialExecutor(String name, Executor executor, ClassLoader contextLoader, boolean catchErrors, ProxyLogger log) {
        this.name = name;
        this.executor = executor;
        this.contextLoader = contextLoader;
        this.catchErrors = catchErrors;
        this.log = log;
    }

    public void execute(K key, Runnable task) {
        synchronized (queues) {
            ArrayDeque<Runnable> queue = queues.get(key);
            if (queue != null) {
                queue.add(task);
                return;
            }
            queues.put(key, new ArrayDeque<>());
        }
        executor.execute(() -> drain(key, task));
    }

    private void drain(K key, Runnable first) {
        Runnable task = first;
        while (task != null) {
            run(task);
            synchronized (queues) {
                ArrayDeque<Runnable> queue = queues.get(key);
                task = queue.poll();
                if (task == null) {
                    queues.remove(key);
                }
            }
        }
    }

    private void run(Runnable task) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        if (contextLoader != null) {
            thread.setContextClassLoader(contextLoader);
        }
        try {
            task.run();
        } catch (RuntimeException | Error e) {
            if (!catchErrors) {
                throw e;
            }
            log.error("Task of " + name + " failed", e);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
