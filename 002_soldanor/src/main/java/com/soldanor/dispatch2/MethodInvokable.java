package com.soldanor.dispatch2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An {@link Invokable} backed by a reflective {@link Method}.
 */
class MethodInvokable implements Invokable {


    /** The method to invoke. */
    private final Method method;


    /**
     * Creates a new <code>Invokable</code> instance for the specified method.
     *
     * @param source the method to invoke
     */
    public MethodInvokable(Method source) {
        method = source;
    }


    @Override
    public Object invoke(Object target, Object[] arguments) throws Throwable {
        Object result;
        try {
            // A null argument array is accepted by Method.invoke for a method with no parameters.
            result = method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            // propagate the exception thrown by the method
            throw e.getTargetException();
        } catch (IllegalAccessException e) {
            // Access and argument mismatches are not expected here. With assertions off they
            // surface as a RuntimeException.
            assert false;
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            // This unwrapping means callers never see an InvocationTargetException, which
            // Invoker.invokeTarget relies on.
            assert false;
            throw new RuntimeException(e);
        }
        return result;
    }
}
