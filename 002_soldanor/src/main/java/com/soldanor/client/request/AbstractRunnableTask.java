package com.soldanor.client.request;

import com.soldanor.dispatch2.QuadErrorTask;
import com.soldanor.reflect.Resource;

/**
 * Task that implements <tt>Runnable</tt> and provides error handling capabilities in case the code
 * triggers an exception
 */
public abstract class AbstractRunnableTask<E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception>
        extends QuadErrorTask<E1, E2, E3, E4> implements Runnable {

    /**
     * Each task owns its own trace scope; the parent and name are given only by the second
     * constructor.
     */
    final TraceScope queue;

    /**
     * Creates a new task
     */
    public AbstractRunnableTask() {
        super();
        this.queue = new TraceScope();
    }

    /**
     * Creates a new task with parent scope
     * 
     * @param parent
     *            the parent scope
     * @param name
     *            the name of this scope
     */
    public AbstractRunnableTask(Resource parent, String name) {
        super();
        this.queue = new TraceScope(parent, name);
    }

    /**
     * Start method for the task. This method is invoked once the task is launched.
     */
    @Override
    protected final void start() {
        // The task body runs inside this task's trace scope.
        queue.runTraced(this);
    }

    @Override
    public void complete() {
        // Whichever way the task ends, the span is closed before the base completion runs.
        TraceScope.closeSpan(queue);
        super.complete();
    }

    @Override
    public void failWith(Exception e) {
        TraceScope.closeSpan(queue);
        super.failWith(e);
    }

    @Override
    public void signalError(Throwable e) {
        TraceScope.closeSpan(queue);
        super.signalError(e);
    }

}
