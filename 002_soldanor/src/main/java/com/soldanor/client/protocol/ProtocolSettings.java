package com.soldanor.client.protocol;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;

/**
 * The settings of the client protocol. A component.
 */
public class ProtocolSettings extends ComponentBase {

    public ProtocolSettings() throws ComponentException {
        super(ProtocolSettings.class.getName());
    }
}
