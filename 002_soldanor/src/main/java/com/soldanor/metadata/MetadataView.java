package com.soldanor.metadata;

import com.soldanor.reflect.ProxyFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A Metadata Adapter seen as an {@link MpnMetadataProvider}: a call of an operation that the binder
 * bound goes to the adapter's own method; any other call goes to the wrapped factory.
 */
class MetadataView extends ProxyFactory {

    private final MetadataProviderBinder binder;
    private final ProxyFactory factory;

    MetadataView(MetadataProviderBinder binder, ProxyFactory factory) {
        this.binder = binder;
        this.factory = factory;
    }

    @Override
    public Object getTarget() {
        return factory.getTarget();
    }

    @Override
    public Object invoke(Method method, Object[] arguments) throws Throwable {
        Method bound = MetadataProviderBinder.boundMethodOf(binder, method);
        if (bound == null) {
            return factory.invoke(method, arguments);
        }
        try {
            return bound.invoke(getTarget(), arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
