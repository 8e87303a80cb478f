/*
 * Counts every call made through a wrapped proxy factory, then hands the call on to it unchanged.
 * The caller supplies the counter, so its total can span more than one proxy. Each call can also
 * be logged with its number and method name.
 */
package com.soldanor.reflect;

import com.soldanor.init.Platform;
import com.soldanor.init.ProxyLogger;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A {@link ProxyFactory} that counts the calls of another, and traces them to its logger when asked to.
 */
class CountingProxy extends ProxyFactory {
	private final ProxyFactory factory;
	private final Platform logger;
	private final AtomicLong calls;
	private final String instanceName;
	private final boolean trace;

	CountingProxy(ProxyFactory factory, Platform logger, AtomicLong calls, String instanceName, boolean trace) {
		this.factory= factory;
		this.logger= logger;
		this.calls= calls;
		this.instanceName= instanceName;
		this.trace= trace;
	}

	@Override
	public Object getTarget() {
		return factory.getTarget();
	}

	@Override
	public Object invoke(Method method, Object[] arguments) throws Throwable {
		// Counted before delegating, so calls that throw are counted too; the first call logs as
		// "Call 1".
		long count= calls.incrementAndGet();
		// Logging needs the trace flag, a Platform that is a ProxyLogger, and debug enabled;
		// otherwise calls are only counted.
		if (trace && logger instanceof ProxyLogger && ((ProxyLogger) logger).isDebugEnabled()) {
			((ProxyLogger) logger).debug("Call " + count + " to " + instanceName + "." + method.getName());
		}
		return factory.invoke(method, arguments);
	}
}
