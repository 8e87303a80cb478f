package com.soldanor.dispatch;

import java.util.EnumSet;

import com.soldanor.core.model.ItemFlag;
import com.soldanor.engine.SessionInfo;
import com.soldanor.engine.protocol.ItemType;
import com.soldanor.metadata.DataSchema;
import com.soldanor.subscription2.ErrorType;

/**
 * An item sent to a session: the group it was subscribed in and its name, the session it goes to, its
 * type, its error status (null when it has none), its flags and its age.
 */
public class Item {

    public final Group group;
    public final SessionInfo session;
    public final ErrorType status;
    private final String name;
    private final ItemType type;
    private final EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private final long created = System.currentTimeMillis();

    public Item(Group group, String name, SessionInfo session, ItemType type, ErrorType status, ItemFlag... flags) {
        this.group = group;
        this.name = name;
        this.session = session;
        this.type = type;
        this.status = status;
        for (ItemFlag flag : flags) {
            this.flags.add(flag);
        }
    }

    public Item(SessionInfo session, ItemType type) {
        this(null, null, session, type, null);
    }

    public Item(Group group, String name) {
        this(group, name, null, null, null);
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name of the item, and its data adapter (not known to the dispatch layer)
     */
    public Info getInfo() {
        return new Info(name, null);
    }

    public boolean is(ItemType type) {
        return this.type == type;
    }

    public boolean has(ItemFlag flag) {
        return flags.contains(flag);
    }

    /**
     * The same as {@link #has(ItemFlag)}, under the name the request writers use.
     */
    public boolean hasMode(ItemFlag flag) {
        return has(flag);
    }

    /**
     * @return the milliseconds since the item was made
     */
    public long getAge() {
        return System.currentTimeMillis() - created;
    }

    @Override
    public String toString() {
        return group == null ? String.valueOf(name) : group.getName() + "/" + name;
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

    /**
     * The name of an item and its data adapter.
     */
    public static class Info {
        public final String name;
        public final DataSchema schema;

        Info(String name, DataSchema schema) {
            this.name = name;
            this.schema = schema;
        }
    }
}
