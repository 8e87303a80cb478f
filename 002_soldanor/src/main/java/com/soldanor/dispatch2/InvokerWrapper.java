package com.soldanor.dispatch2;

/**
 * Gives other packages the invocation of an {@link Invoker} whose failures go to the handler.
 */
public final class InvokerWrapper {

    private final Invoker invoker;

    public InvokerWrapper(Invoker invoker) {
        this.invoker = invoker;
    }

    /**
     * Runs the method through the invoker; failures are reported to the handler, not thrown.
     *
     * @return the outcome of the invocation
     */
    public Outcome invokeWith(InvocationTarget target, Invokable method, Invokable fallback, Object[] arguments,
            AsyncExecutor handler) {
        return invoker.invokeWithFallback(target, method, fallback, arguments, handler);
    }
}
