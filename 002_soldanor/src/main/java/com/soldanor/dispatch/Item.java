package com.soldanor.dispatch;

import com.soldanor.engine.SessionInfo;
import com.soldanor.engine.protocol.ItemType;

/**
 * An item of the dispatch layer: sent to a session (the session it goes to, its type, its age), or
 * subscribed in a group (its name and group).
 */
public class Item {

    public final SessionInfo session;
    public final Group group;
    private final ItemType type;
    private final String name;
    private final long created = System.currentTimeMillis();

    public Item(SessionInfo session, ItemType type) {
        this.session = session;
        this.type = type;
        this.group = null;
        this.name = null;
    }

    public Item(Group group, String name) {
        this.session = null;
        this.type = null;
        this.group = group;
        this.name = name;
    }

    public String getName() {
        return name;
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

    /**
     * A named group of items.
     */
    public static class Group {
        private final String name;

        public Group(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
