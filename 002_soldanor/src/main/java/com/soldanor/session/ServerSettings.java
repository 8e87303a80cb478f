package com.soldanor.session;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;

import java.util.Collections;
import java.util.Set;

/**
 * The settings of the shared subscriptions: how their keys are made and authorized, and how long
 * they are kept once released. A component.
 */
public class ServerSettings extends ComponentBase {

    /**
     * The prefix of the keys of shared subscriptions.
     */
    public final String authorizerConfig = "S";

    /**
     * The keys that may be asked for before their subscription is made.
     */
    public final Set<String> authorizerOptions = Collections.emptySet();

    /**
     * Whether a key asked for before its subscription is made must be authorized.
     */
    public final boolean authorizationRequired = false;

    /**
     * The milliseconds a released subscription is kept before it is disposed, deactivated after an
     * unsubscribe and deactivated after a lazy unsubscribe.
     */
    public final long disposeDelay = 0L;
    public final long releaseDelay = 0L;
    public final long lazyReleaseDelay = 0L;

    public ServerSettings() throws ComponentException {
        super(ServerSettings.class.getName());
    }
}
