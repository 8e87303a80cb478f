package com.soldanor.dispatch2;

/**
 * A method that can be invoked on a target.
 */
public interface Invokable {


    /**
     * Invokes the method on the specified <code>target</code>.
     *
     * @param target the object to operate on
     * @param arguments the list of parameter values
     * @return the value returned by the method
     * @throws Throwable any exception thrown by the method
     */
    Object invoke(Object target, Object[] arguments) throws Throwable;
}
