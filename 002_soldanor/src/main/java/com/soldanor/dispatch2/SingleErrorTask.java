package com.soldanor.dispatch2;

/**
 * A {@link Task} that can fail with a checked {@link Exception}.
 *
 * @param <E1> the exception type
 */
public abstract class SingleErrorTask<E1 extends Exception> extends Task {


    /**
     * Raises the specified checked exception as the failure of this task.
     *
     * @param e the cause of the failure
     */
    protected void fail(Exception e) {
        // raise asserts that the exception is not a RuntimeException, so E1 is meant to be a
        // checked type.
        raise(e);
    }
}
