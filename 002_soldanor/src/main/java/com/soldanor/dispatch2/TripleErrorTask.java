package com.soldanor.dispatch2;

/**
 * A {@link Task} that can fail with three different checked exception types.
 *
 * @param <E1> the first exception type
 * @param <E2> the second exception type
 * @param <E3> the third exception type
 */
public abstract class TripleErrorTask<E1 extends Exception, E2 extends Exception, E3 extends Exception> extends Task {


    /**
     * Raises a checked exception, of one of the three types, as the failure of this task.
     *
     * @param e the cause of the failure
     */
    protected void fail(Exception e) {
        raise(e);
    }


    /**
     * Fails the task with an exception of the first type.
     */
    protected void failWithFirst(Exception e) {
        fail(e);
    }


    /**
     * Fails the task with an exception of the second type.
     */
    protected void failWithSecond(Exception e) {
        fail(e);
    }


    /**
     * Fails the task with an exception of the third type.
     */
    protected void failWithThird(Exception e) {
        fail(e);
    }
}
