package com.soldanor.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Hands the calls made on a dynamic proxy to a {@link ProxyFactory}.
 */
class ProxyHandler implements InvocationHandler {
	private final ProxyFactory factory;

	ProxyHandler(ProxyFactory factory) {
		this.factory= factory;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
		return factory.invoke(method, arguments);
	}
}
