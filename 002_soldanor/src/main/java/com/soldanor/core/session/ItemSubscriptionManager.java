package com.soldanor.core.session;

import com.soldanor.client.channel.ChannelParent;
import com.soldanor.core.state.SessionStatus;
import com.soldanor.core.subscription.Subscription;
import com.soldanor.dispatch.ItemManager;

/**
 * The items of one client session: the subscription it was bound with, its id once registered, and
 * whether its data is dispatched.
 */
public class ItemSubscriptionManager extends ItemManager {

    private final Subscription subscription;
    private final SubscriptionRequest request;
    private final ChannelParent parent;
    private volatile String sessionId;
    private volatile SessionStatus status;
    private volatile SessionStateInfo stateInfo;
    private volatile boolean dispatching;
    private volatile boolean discarded;

    public ItemSubscriptionManager(Subscription subscription, SubscriptionRequest request, ChannelParent parent) {
        super(null, null);
        this.subscription = subscription;
        this.request = request;
        this.parent = parent;
    }

    /**
     * @return the id of the session, null until it is registered
     */
    public String getSessionId() {
        return sessionId;
    }

    public SessionStatus getStatus() {
        return status;
    }

    public SessionStateInfo getStateInfo() {
        return stateInfo;
    }

    /**
     * @return the policy of the session
     */
    public ChannelParent getPolicy() {
        return parent;
    }

    /**
     * Lets the data of the session be dispatched to it.
     */
    public void enableDispatching() {
        dispatching = true;
    }

    /**
     * Discards a session that could not be registered.
     */
    public void discard() {
        discarded = true;
        dispatching = false;
        dispose();
    }
}
