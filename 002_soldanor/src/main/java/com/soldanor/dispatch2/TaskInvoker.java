package com.soldanor.dispatch2;

import com.soldanor.init.Platform;

/**
 * An {@link Invoker} bound to a {@link Task}: the invocation is stored and the task started.
 */
class TaskInvoker extends Invoker {


    /* internal state */
    private Invokable fallbackInvokable;
    private Object[] arguments;
    private InvocationTarget target;
    private Invokable invokable;
    final Task owner;


    /**
     * @param creator the task this invoker belongs to
     */
    TaskInvoker(Task creator) {
        super();

        owner = creator;
    }


    @Override
    public Outcome invokeImpl(InvocationTarget target, Invokable context, Invokable fallback, Object[] arguments,
            AsyncExecutor completion) {

        Platform[] val = Task.getPool();
        // The call is stored under the owner's lock, the same lock Task.complete holds when it
        // calls runPending, so the stored values are seen there.
        synchronized (owner) {
            // store references
            this.target = target;
            invokable = context;
            fallbackInvokable = fallback;
            this.arguments = arguments;

            Task.setHandler(owner, completion);
        }
        // start is called after the lock is released.
        owner.start();
        if (val == null) {
            // The count is bumped only when the pool read on entry was null.
            Platform.setCount(Platform.getCount() + 1);
        }
        // Always completed: the handler is completed later, by the task, not by the caller.
        return Outcome.completed;
    }


    @Override
    public boolean isAsync() {
        return false;
    }


    /**
     * Runs the stored invocation with the handler of the owner task.
     */
    void runPending() {
        // runWith completes the handler unless the stored method returns completed.
        runWith(target, invokable, fallbackInvokable, arguments, Task.getHandler(owner));
    }
}
