package com.soldanor.dispatch2;

/**
 * A {@link Task} that can fail with four different checked exception types, through
 * {@link #failFirst(Exception)}, {@link #failSecond(Exception)}, {@link #failThird(Exception)} and
 * {@link #failFourth(Exception)}.
 *
 * @param <E1> the first exception type
 * @param <E2> the second exception type
 * @param <E3> the third exception type
 * @param <E4> the fourth exception type
 */
public abstract class QuadErrorTask<E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception>
        extends Task {


    /**
     * Raises an exception of the first type as the failure of this task.
     *
     * @param e the cause of the failure
     */
    protected void failFirst(E1 e) {
        // Each failX method goes through raise, which completes the task. Only one of them, or
        // complete or signalError, may be called, and only once.
        raise(e);
    }


    /**
     * Raises an exception of the second type as the failure of this task.
     *
     * @param e the cause of the failure
     */
    protected void failSecond(E2 e) {
        // E2 must be a checked type, since raise asserts against runtime exceptions.
        raise(e);
    }


    /**
     * Raises an exception of the third type as the failure of this task.
     *
     * @param e the cause of the failure
     */
    protected void failThird(E3 e) {
        raise(e);
    }


    /**
     * Raises an exception of the fourth type as the failure of this task.
     *
     * @param e the cause of the failure
     */
    protected void failFourth(E4 e) {
        raise(e);
    }


    /**
     * Raises an exception of any of the four types as the failure of this task.
     *
     * @param e the cause of the failure
     */
    protected void failWith(Exception e) {
        raise(e);
    }


    /**
     * The same as {@link #failWith(Exception)}.
     *
     * @param e the cause of the failure
     */
    @Override
    public void fail(Exception e) {
        failWith(e);
    }

}
