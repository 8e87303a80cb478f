package com.soldanor.client.protocol;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;

/**
 * The resources of the client protocol. A component.
 */
public class ProtocolResources extends ComponentBase {

    public ProtocolResources() throws ComponentException {
        super(ProtocolResources.class.getName());
    }
}
