package com.soldanor.dispatch;

import com.soldanor.engine.SessionInfo;
import com.soldanor.engine.protocol.ItemType;

/**
 * An item sent to a session: the session it goes to, its type, and its age.
 */
public class Item {

    public final SessionInfo session;
    private final ItemType type;
    private final long created = System.currentTimeMillis();

    public Item(SessionInfo session, ItemType type) {
        this.session = session;
        this.type = type;
    }

    public boolean is(ItemType type) {
        return this.type == type;
    }

    /**
     * @return the milliseconds since the item was made
     */
    public long getAge() {
        return System.currentTimeMillis() - created;
    }
}
