package com.soldanor.reflect;

import com.soldanor.init.ProxyLogger;

import java.lang.reflect.Method;

/**
 * A {@link ProxyFactory} that reports the exceptions thrown by the calls of another to a logger,
 * naming their source, then throws them on.
 */
class SourceProxy extends ProxyFactory {
	private final ProxyFactory factory;
	private final boolean includeStack;
	private final String source;
	private final ProxyLogger logger;

	SourceProxy(ProxyFactory factory, boolean includeStack, String source, ProxyLogger logger) {
		this.factory= factory;
		this.includeStack= includeStack;
		this.source= source;
		this.logger= logger;
	}

	@Override
	public Object getTarget() {
		return factory.getTarget();
	}

	@Override
	public Object invoke(Method method, Object[] arguments) throws Throwable {
		try {
			return factory.invoke(method, arguments);
		} catch (Throwable e) {
			String message= source + "." + method.getName() + " threw " + e;
			if (includeStack) {
				logger.warn(message, e);
			} else {
				logger.warn(message);
			}
			throw e;
		}
	}
}
