package com.soldanor.interfaces.metadata;

/**
 * A Table (subscription) of a session, as told to the Metadata Adapter: its index in the session,
 * mode, Group, Data Adapter, Schema, range of Items, Selector, the Items subscribed and, when
 * collected, their statistics (else null).
 */
public class TableInfo {

    private final int winIndex;
    private final Mode mode;
    private final String id;
    private final String dataAdapter;
    private final String schema;
    private final int min;
    private final int max;
    private final String selector;
    private final String[] subscribedItems;
    private final SubscriptionStatistics[] subscriptionStatistics;

    public TableInfo(int winIndex, Mode mode, String id, String dataAdapter, String schema, int min, int max,
            String selector, String[] subscribedItems, SubscriptionStatistics[] subscriptionStatistics) {
        this.winIndex = winIndex;
        this.mode = mode;
        this.id = id;
        this.dataAdapter = dataAdapter;
        this.schema = schema;
        this.min = min;
        this.max = max;
        this.selector = selector;
        this.subscribedItems = subscribedItems;
        this.subscriptionStatistics = subscriptionStatistics;
    }

    public int getWinIndex() {
        return winIndex;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * The name of the Group of Items.
     */
    public String getId() {
        return id;
    }

    public String getDataAdapter() {
        return dataAdapter;
    }

    public String getSchema() {
        return schema;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public String getSelector() {
        return selector;
    }

    public String[] getSubscribedItems() {
        return subscribedItems;
    }

    public SubscriptionStatistics[] getSubscriptionStatistics() {
        return subscriptionStatistics;
    }
}
