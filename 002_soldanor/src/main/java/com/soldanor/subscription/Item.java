package com.soldanor.subscription;

import com.soldanor.codec.Selector2;
import com.soldanor.metadata.DataSchema;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.subscription2.errors.RequestException;
import com.soldanor.subscription2.exceptions.RequestSyntaxException;
import com.soldanor.threading.AbstractDispatchPool;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A client's subscribed item: its id and its subscribed tables. The same item as
 * push.subscription.Item, in the form the subscription requests use.
 */
public class Item {
    private final int id;
    private final Selector2 decoder;
    private final LinkedList<SubscriptionTable> tables = new LinkedList<>();
    private AbstractDispatchPool dispatchPool;
    private Integer decoderFlags;

    public Item(int id, Selector2 decoder) {
        this.id = id;
        this.decoder = decoder;
    }

    /**
     * An item with its one table, as a request describes them: the table's mode, group, schema,
     * items with their buffer sizes and minimum periods, filter and data adapter; the frequency
     * limit (none unless limited, 0 for unlimited), whether unfiltered, ready and pending.
     */
    public static Item create(int id, String dataSource, AsciiLine mode, AsciiLine group, String[] itemNames,
            int[] sizeLimits, long[] minPeriods, AsciiLine secondary, String[] fields, DataSchema schema,
            AsciiLine filter, boolean unfiltered, boolean limited, Integer frequencyLimit, Boolean snapshot,
            Boolean pending, boolean frozen, AbstractDispatchPool dispatchPool) throws RequestException {
        Item item = new Item(id, null);
        SubscriptionTable table;
        try {
            table = new SubscriptionTable(1, dataSource, mode, secondary, fields, group, itemNames, sizeLimits,
                    minPeriods, filter, schema);
        } catch (RequestSyntaxException | com.soldanor.reflect.RequestException e) {
            throw new RequestException(e.getMessage());
        }
        if (frozen) {
            table.markFrozen();
        }
        item.addTable(table);
        item.setDispatchPool(dispatchPool);
        table.setFrequencyLimit(limited ? (frequencyLimit != null ? frequencyLimit : 0) : -1);
        table.setRequested(unfiltered);
        if (snapshot != null) {
            table.markReady(!snapshot);
        }
        if (pending != null) {
            table.setPending(pending);
        }
        return item;
    }

    public int getId() {
        return id;
    }

    public void addTable(SubscriptionTable table) {
        tables.add(table);
        table.setListener(this);
    }

    public Iterator<SubscriptionTable> tables() {
        return tables.iterator();
    }

    public void setDispatchPool(AbstractDispatchPool dispatchPool) {
        this.dispatchPool = dispatchPool;
    }

    public AbstractDispatchPool getDispatchPool() {
        return dispatchPool;
    }

    public void setDecoderFlags(Integer decoderFlags) {
        this.decoderFlags = decoderFlags;
    }

    /** Whether the item passes its updates through with no table of its own. */
    public boolean isPassthrough() {
        return tables.isEmpty();
    }

    public boolean sameAs(Item other) {
        return other != null && id == other.id;
    }
}
