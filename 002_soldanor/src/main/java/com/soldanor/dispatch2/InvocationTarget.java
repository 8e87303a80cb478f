package com.soldanor.dispatch2;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An object whose {@link EntryPoint} methods run within an {@link AsyncExecutor}. Such a method takes the
 * executor as its last parameter and returns an {@link Outcome}: {@link Outcome#completed} when it has
 * handed the completion of the executor to a task, null otherwise.
 */
public abstract class InvocationTarget {

    private static final Map<Class<?>, Map<String, Method>> entryPoints = new ConcurrentHashMap<Class<?>, Map<String, Method>>();

    /**
     * Runs the named entry point of this target with the given arguments followed by the executor:
     * through the invoker handed to {@link AsyncExecutor#dispatch(Invoker)}, if any, else at once.
     * A failure of the method is reported to the executor, not thrown.
     *
     * @return the outcome of the invocation
     * @throws IllegalArgumentException if the class of this target has no such entry point
     */
    public final Outcome invoke(String name, AsyncExecutor executor, Object... arguments) {
        Method method = entryPointsOf(getClass()).get(name);
        if (method == null) {
            throw new IllegalArgumentException(getClass().getName() + " has no entry point " + name);
        }
        Object[] args = Arrays.copyOf(arguments, arguments.length + 1);
        args[arguments.length] = executor;
        Invokable invokable = new MethodInvokable(method);

        Invoker invoker = CallbackContext.getRunning(executor);
        if (invoker == null) {
            return Invoker.handleFailure(this, invokable, null, args, executor);
        }
        CallbackContext.setRunning(executor, null);
        return invoker.invokeWithFallback(this, invokable, null, args, executor);
    }

    private static Map<String, Method> entryPointsOf(Class<?> type) {
        Map<String, Method> result = entryPoints.get(type);
        if (result == null) {
            result = new ConcurrentHashMap<String, Method>();
            for (Class<?> c = type; c != InvocationTarget.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(EntryPoint.class) && !result.containsKey(method.getName())) {
                        method.setAccessible(true);
                        result.put(method.getName(), method);
                    }
                }
            }
            entryPoints.put(type, result);
        }
        return result;
    }
}
