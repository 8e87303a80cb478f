package com.soldanor.component.metadata;

import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.metadata.ProtocolException;

import java.util.Map;

/**
 * The metadata adapter as the kernel calls it.
 */
public interface MetadataAdapter {

    /**
     * Tells the adapter of a new shared subscription, which it may refuse.
     */
    void notifySubscription(String contextName, String subKey, Map policy)
            throws CreditsException, NotificationException, ProtocolException, RejectedException;
}
