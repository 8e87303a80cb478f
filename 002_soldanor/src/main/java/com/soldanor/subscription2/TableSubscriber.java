package com.soldanor.subscription2;

import com.soldanor.session2.Request;
import com.soldanor.session2.Session;
import com.soldanor.subscription.Context;
import com.soldanor.subscription.SubscriptionTable;

/**
 * Binds a subscribed table to the session that asked for it, under the table's name in the request.
 */
final class TableSubscriber {

    /** The defaults of a subscription: whether an older subscription of the table is ended. */
    static final class Defaults {
        final boolean value;

        Defaults(boolean value) {
            this.value = value;
        }
    }

    static final Defaults DEFAULTS = new Defaults(false);

    private final Session session;
    private final Context context;
    private final String name;
    private final Request request;
    private SubscriptionTable table;

    TableSubscriber(Session session, Context context, String name, Request request) {
        this.session = session;
        this.context = context;
        this.name = name;
        this.request = request;
    }

    /** Whether the table is already bound to another subscription. */
    boolean isConflicting() {
        return table != null;
    }

    void attach(Context context, SubscriptionTable table) {
        this.table = table;
    }

    SubscriptionTable getTable() {
        return table;
    }
}
