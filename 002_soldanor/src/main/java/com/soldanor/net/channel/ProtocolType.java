/*
 * A ComponentBase component under the protocols name; creating it may throw ComponentException.
 */
package com.soldanor.net.channel;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;

/**
 * The component of the listeners' protocols.
 */
public class ProtocolType extends ComponentBase {

    public ProtocolType() throws ComponentException {
        super("com.soldanor.protocols");
    }
}
