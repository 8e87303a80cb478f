/*
 * Wraps a target object so that each call on the proxy runs the same method reflectively on that
 * target, returning its result.
 */
package com.soldanor.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A {@link ProxyFactory} that invokes the methods on its target.
 */
class TargetWrapper extends ProxyFactory {
	private final Object target;

	TargetWrapper(Object target) {
		this.target= target;
	}

	@Override
	public Object getTarget() {
		return target;
	}

	@Override
	public Object invoke(Method method, Object[] arguments) throws Throwable {
		try {
			return method.invoke(target, arguments);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper, so callers see the exception the target itself
			// threw.
			throw e.getTargetException();
		}
	}
}
