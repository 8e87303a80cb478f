package com.soldanor.client.protocol;

import com.soldanor.component.ComponentException;
import com.soldanor.server.ServiceLocator;

/**
 * The registry of the client protocols. A service.
 */
public class ProtocolRegistry extends ServiceLocator {

    public ProtocolRegistry() throws ComponentException {
        super(ProtocolRegistry.class.getName());
    }
}
