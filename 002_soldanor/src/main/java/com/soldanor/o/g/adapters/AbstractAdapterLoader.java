package com.soldanor.o.g.adapters;

import com.soldanor.component.ComponentContext;
import com.soldanor.diff.SessionForwarder;
import com.soldanor.init.ClassLoaders;
import com.soldanor.init.ProxyLogger;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.threading.AbstractDispatchPool;

/**
 * What the loaders of adapters share: the class loader of the libraries shared by the adapters, the
 * names of the built-in adapter, and the listener of the update flow that each Data Adapter is given
 * (on the loader's dispatch pool).
 */
public abstract class AbstractAdapterLoader {

    protected final DirectoryWatcher sharedWatcher;
    protected final String builtinAdapterName = "BUILTIN";
    protected final String builtinAdapterAlias = "BUILTIN";
    protected final ItemEventListener listener;

    protected AbstractAdapterLoader(ComponentContext context, AbstractDispatchPool dispatchPool, ProxyLogger logger) {
        sharedWatcher = new DirectoryWatcher("shared", ClassLoaders.getAdaptersParent());
        listener = new SessionForwarder("data adapters", dispatchPool);
    }
}
