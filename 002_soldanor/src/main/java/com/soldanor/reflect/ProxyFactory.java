package com.soldanor.reflect;

import com.soldanor.init.ClassLoaders;
import com.soldanor.init.Platform;
import com.soldanor.init.ProxyLogger;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Executes the methods invoked on a dynamic proxy against a target,
 * and provides factory methods that wrap a target and add functionality.
 */
public abstract class ProxyFactory {

	/**
	 * Returns the target of the proxy.
	 * @return the target object it wraps
	 */
	public abstract Object getTarget();

	/**
	 * Invoked by the proxy to execute the specified method.
	 * @param method the method that is invoked
	 * @param arguments	the array of arguments to be passed to the method
	 * @return the result of the execution of the method
	 * @throws Throwable the exception thrown by the execution
	 */
	public abstract Object invoke(Method method, Object[] arguments) throws Throwable;

	/**
	 * Wraps the specified target.
	 * @param type the target object
	 * @return a factory wrapping the target
	 */
	public static ProxyFactory wrap(Object type) {
		return new TargetWrapper(type);
	}

	/**
	 * Returns a new proxy implementing the specified interface, backed by the specified factory.
	 * @param mother the interface implemented by the proxy
	 * @param factory the factory that executes the invoked methods
	 * @return the proxy
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newProxy(Class<T> mother, ProxyFactory factory) {
		return (T) Proxy.newProxyInstance(ClassLoaders.forClass(mother), new Class[]{mother}, new ProxyHandler(factory));
	}

	/**
	 * Returns a factory based on the specified one that works with a class loader:
	 * the given one when it is not null and an agent name is available,
	 * otherwise the one of the target's class.
	 */
	public static ProxyFactory withClassLoader(ProxyFactory factory, ClassLoader classLoader) {
		String agent= Agent.getName();
		return new LoaderProxy(factory, classLoader != null && agent != null ? classLoader : ClassLoaders.forClass(factory.getTarget().getClass()));
	}

	/**
	 * @return a factory based on the specified one that counts the calls made to any method of its target
	 */
	public static ProxyFactory withCounter(ProxyFactory factory, String instanceName, boolean trace, Platform Locate) {
		return new CountingProxy(factory, Locate, new AtomicLong(0), instanceName, trace);
	}

	/**
	 * Returns a factory based on the specified one that reports to the specified logger.
	 */
	public static ProxyFactory withSource(ProxyFactory factory, ProxyLogger logger, String ldapprovider, boolean includeStack) {
		return new SourceProxy(factory, includeStack, ldapprovider, logger);
	}
}
