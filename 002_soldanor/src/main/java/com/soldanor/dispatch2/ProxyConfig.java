/*
 * Holds the parameters for building a proxy in public mutable fields; only the constructor cache
 * gets a value at construction, a ConcurrentHashMap, so the other fields start null or false.
 */
package com.soldanor.dispatch2;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An object holding the parameters for creating a proxy.
 */
class ProxyConfig {

    /**
     * Cache of constructors by class.
     */
    public final Map<Class<?>, Constructor<? extends InvocationTarget>> constructors;
    /**
     * Volatile, so a newly assigned map becomes visible to other threads.
     */
    public volatile Map<Class<?>, Boolean> verified;
    public Class<? extends InvocationTarget> targetType;
    public Class<? extends InvocationTarget> resultType;
    public Class<?>[] parameterTypes;
    public Invokable invokable;
    public Invokable fallback;
    public boolean enabled;


    ProxyConfig() {
        constructors = new ConcurrentHashMap<Class<?>, Constructor<? extends InvocationTarget>>();
    }

}
