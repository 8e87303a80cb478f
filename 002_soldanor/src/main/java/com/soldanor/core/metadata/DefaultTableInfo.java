package com.soldanor.core.metadata;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.SubscriptionStatistics;
import com.soldanor.interfaces.metadata.TableInfo;
import com.soldanor.reflect.config.TableSettings;

/**
 * A subscription's table as the metadata adapter is told of it, with the settings it came with.
 */
public class DefaultTableInfo extends TableInfo {
    private final TableSettings settings;

    public DefaultTableInfo(int winIndex, Mode mode, String id, String dataAdapter, String schema, int min, int max,
            String selector, String[] subscribedItems, SubscriptionStatistics[] statistics, ProxyInfo proxy,
            TableSettings settings) {
        super(winIndex, mode, id, dataAdapter, schema, min, max, selector, subscribedItems, statistics);
        this.settings = settings;
    }

    public TableSettings getSettings() {
        return settings;
    }
}
