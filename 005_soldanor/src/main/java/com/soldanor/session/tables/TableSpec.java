package com.soldanor.session.tables;

import com.soldanor.metadata.DataSchema;
import com.soldanor.reflect.AsciiLine;

/**
 * What a table of a request subscribes to: the item group and the field schema as the client sent
 * them, the items and fields they stand for (null when not resolved), the selector and the Data
 * Adapter.
 */
public class TableSpec {

    private final AsciiLine group;
    private final AsciiLine schema;
    private final ItemInfo[] items;
    private final String[] fieldNames;
    private final AsciiLine selector;
    private final boolean unfiltered;
    private final DataSchema dataAdapter;

    public TableSpec(AsciiLine group, AsciiLine schema, ItemInfo[] items, String[] fieldNames, AsciiLine selector,
            boolean unfiltered, DataSchema dataAdapter) {
        this.group = group;
        this.schema = schema;
        this.items = items;
        this.fieldNames = fieldNames;
        this.selector = selector;
        this.unfiltered = unfiltered;
        this.dataAdapter = dataAdapter;
    }

    public AsciiLine getGroup() {
        return group;
    }

    public AsciiLine getSchema() {
        return schema;
    }

    public ItemInfo[] getItems() {
        return items;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public AsciiLine getSelector() {
        return selector;
    }

    public boolean isUnfiltered() {
        return unfiltered;
    }

    public DataSchema getDataAdapter() {
        return dataAdapter;
    }
}
