package com.soldanor.codec;

/**
 * A task handed to the dispatcher of a {@link DispatchingExecutor}: it runs with the executor's
 * class loader as the thread's context class loader.
 */
final class TaskWrapper implements Runnable {
    final DispatchingExecutor executor;
    final Runnable task;

    TaskWrapper(DispatchingExecutor executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(executor.classLoader);
        try {
            task.run();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
