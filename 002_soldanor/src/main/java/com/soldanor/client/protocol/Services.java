package com.soldanor.client.protocol;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;

/**
 * The services that the client protocol uses. A component.
 */
public class Services extends ComponentBase {

    public Services() throws ComponentException {
        super(Services.class.getName());
    }
}
