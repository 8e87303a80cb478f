/*
 * Declares how a session's connection is built from its subscription request, output parameters
 * and trace flags, with a binding flag.
 */
package com.soldanor.client.session;

import com.soldanor.client.protocol.SessionParams;
import com.soldanor.dispatch.TraceFlags;
import com.soldanor.subscription2.SubscriptionRequest;

/**
 * Creates the connection of a session.
 */
public interface ConnectionFactory {

    Connection create(SubscriptionRequest request, boolean binding, SessionParams params, TraceFlags flags);
}
