package com.soldanor.reflect;

import java.lang.reflect.Method;

/**
 * A {@link ProxyFactory} that runs the calls of another with a class loader as the thread's context class loader.
 */
class LoaderProxy extends ProxyFactory {
	private final ProxyFactory factory;
	private final ClassLoader loader;

	LoaderProxy(ProxyFactory factory, ClassLoader loader) {
		this.factory= factory;
		this.loader= loader;
	}

	@Override
	public Object getTarget() {
		return factory.getTarget();
	}

	@Override
	public Object invoke(Method method, Object[] arguments) throws Throwable {
		Thread thread= Thread.currentThread();
		ClassLoader previous= thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try {
			return factory.invoke(method, arguments);
		} finally {
			thread.setContextClassLoader(previous);
		}
	}
}
