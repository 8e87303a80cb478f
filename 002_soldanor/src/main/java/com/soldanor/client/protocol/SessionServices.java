package com.soldanor.client.protocol;

import com.soldanor.component.ComponentException;
import com.soldanor.core.session.SessionRegistry;
import com.soldanor.net.ServerCore;
import com.soldanor.server.ServiceLocator;

import java.util.Timer;

/**
 * The services the session holders use: the session registry, the server's limits, the HTTP
 * inactivity time and the timer of session expiry.
 */
public class SessionServices extends ServiceLocator {

    public SessionRegistry sessions;
    public ServerCore limits;
    public long httpInactivityMillis = Long.MAX_VALUE;
    public final Timer timer = new Timer("Session expiry", true);

    public SessionServices() throws ComponentException {
        super(SessionServices.class.getName());
    }
}
