package com.soldanor.component.channel;

import com.soldanor.dispatch.ItemManager;

/**
 * The channel of a client, attached to the shared subscriptions it takes part in.
 */
public interface ClientChannel {

    void attach(ItemManager subscription);
}
