package com.soldanor.client.protocol;

import com.soldanor.component.ComponentException;
import com.soldanor.core.session.SessionRegistry;
import com.soldanor.server.ServiceLocator;

/**
 * The services the session holders use: the session registry.
 */
public class SessionServices extends ServiceLocator {

    public SessionRegistry sessions;

    public SessionServices() throws ComponentException {
        super(SessionServices.class.getName());
    }
}
