package com.soldanor.dispatch2;

/**
 * A continuation callback.
 */
public interface Completion {

    /**
     * Resumes the continuation with the specified executor.
     *
     * @param obj the executor to continue with
     * @return the outcome of the processing
     */
    Outcome process(AsyncExecutor obj);


    /**
     * Signals a failure to the continuation.
     *
     * @param reason the cause of the failure
     */
    void fail(Throwable reason);
}
