package com.soldanor.client.protocol;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;

/**
 * The plug-ins of the client protocol. A component.
 */
public class ProtocolPlugins extends ComponentBase {

    public ProtocolPlugins() throws ComponentException {
        super(ProtocolPlugins.class.getName());
    }
}
