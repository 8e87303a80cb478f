package com.soldanor.dispatch2;

/**
 * An {@link InvocationTarget} that handles the requests of a session.
 */
public abstract class RequestHandler extends InvocationTarget {

    /**
     * @return the failure recorded by the executor, which it forgets; null if none
     */
    protected Throwable collectError(AsyncExecutor exec) {
        Throwable failure = CallbackContext.getFailure(exec);
        CallbackContext.setFailure(exec, null);
        return failure;
    }

    /**
     * @return whether the executor holds no failure (v.HttpEngineRequestHandler asserts it after a request
     * that returned)
     */
    protected boolean hasNoFailure(AsyncExecutor exec) {
        return CallbackContext.getFailure(exec) == null;
    }
}
