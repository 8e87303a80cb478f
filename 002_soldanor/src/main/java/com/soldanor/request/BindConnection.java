package com.soldanor.request;

import com.soldanor.server.link.ClientLink;
import com.soldanor.subscription2.SubscriptionRequest;
import com.soldanor.util.RawText;

/**
 * The connection a client binds a session with.
 */
public interface BindConnection extends SubscriptionRequest {

    BindRequest getBindRequest();

    /**
     * @return the id of the session this one replaces, null if none
     */
    RawText getPreviousSessionId();

    /**
     * Marks a step of the binding, on the client link if given.
     */
    void mark(ClientLink link, String step);
}
