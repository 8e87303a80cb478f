package com.soldanor.dispatch;

import com.soldanor.kernel.ActionException;
import com.soldanor.metadata.exceptions.ServerException;
import com.soldanor.metadata.exceptions.TaskException;
import com.soldanor.util.execution.RejectedCommandException;

/**
 * Where the commands on a session's items run, one at a time: a command takes the lock of the
 * session's task queue, and the tasks that other threads queue meanwhile run when it leaves it.
 */
public class ExecutionContext {

    private final LockedTaskQueue queue;
    private volatile boolean closed;

    public ExecutionContext(ServerContext server) {
        this.queue = new ReentrantTaskQueue(server);
    }

    /**
     * Runs the command under the lock of the queue, then the tasks queued while it ran.
     */
    void perform(Command command) throws ActionException, RejectedCommandException {
        if (closed) {
            throw new RejectedCommandException("The context is closed: " + command);
        }
        try {
            queue.enter();
            try {
                command.execute();
            } finally {
                queue.drain();
            }
        } catch (ServerException | TaskException e) {
            throw new ActionException("Failed: " + command, e);
        }
    }

    /**
     * Runs the task at once when no command holds the lock, otherwise when the command leaves it.
     */
    public void submit(QueuedTask task) throws TaskException, RejectedCommandException {
        if (closed) {
            throw new RejectedCommandException("The context is closed: " + task);
        }
        queue.enqueue(task);
    }

    /**
     * Refuses the commands and tasks from now on.
     */
    public void close() {
        closed = true;
    }
}
