package com.soldanor.server;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;

/**
 * A component that the server's parts look up as a service.
 */
public abstract class ServiceLocator extends ComponentBase {

    protected ServiceLocator(String name) throws ComponentException {
        super(name);
    }

    /**
     * @return the service of the given class, created on first use
     */
    public static <T extends ComponentBase> T lookup(Class<T> type) {
        return get(type);
    }
}
