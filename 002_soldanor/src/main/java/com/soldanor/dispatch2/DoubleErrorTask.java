package com.soldanor.dispatch2;

/**
 * A {@link Task} that can fail with two different checked exception types.
 *
 * @param <E1> the first exception type
 * @param <E2> the second exception type
 */
public abstract class DoubleErrorTask<E1 extends Exception, E2 extends Exception> extends Task {


    /**
     * Raises a checked exception, of one of the two types, as the failure of this task.
     *
     * @param e the cause of the failure
     */
    protected void fail(Exception e) {
        raise(e);
    }
}
