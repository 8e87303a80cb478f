package com.soldanor.dispatch;

import com.soldanor.kernel.ActionException;
import com.soldanor.util.execution.RejectedCommandException;

/**
 * A command on a session's items, run in the session's execution context.
 */
public abstract class Command {

    private final ExecutionContext context;

    protected Command(ExecutionContext context) {
        this.context = context;
    }

    public abstract void execute() throws ActionException;

    /**
     * Runs the command in its context and waits for it.
     */
    public void perform() throws ActionException, RejectedCommandException {
        context.perform(this);
    }
}
