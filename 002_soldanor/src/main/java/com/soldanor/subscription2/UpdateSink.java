/*
 * Collects the subscription tables pushed for a session in a list, in the order push is called. It
 * keeps the session, context, name and flags given at construction.
 */
package com.soldanor.subscription2;

import com.soldanor.session2.Session;
import com.soldanor.subscription.Context;
import com.soldanor.subscription.SubscriptionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the tables of a RAW item group go once subscribed: the session's flow of updates.
 */
final class UpdateSink {
    private final Session session;
    private final Context context;
    private final String name;
    private final boolean remote;
    private final boolean local;
    /**
     * Unsynchronized, and getTables hands out this list itself; the same table pushed twice
     * appears twice.
     */
    private final List<SubscriptionTable> tables = new ArrayList<>();

    UpdateSink(Session session, Context context, String name, boolean remote, boolean local) {
        this.session = session;
        this.context = context;
        this.name = name;
        this.remote = remote;
        this.local = local;
    }

    void push(Context context, SubscriptionTable table) {
        tables.add(table);
    }

    List<SubscriptionTable> getTables() {
        return tables;
    }
}
