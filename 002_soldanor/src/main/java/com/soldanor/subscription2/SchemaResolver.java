package com.soldanor.subscription2;

import com.soldanor.core.metadata.SchemaRegistry;
import com.soldanor.metadata.DataSchema;
import com.soldanor.push.subscription.ItemKey;
import com.soldanor.reflect.Resolver;

/**
 * Finds the data adapter that a request names in the adapter set of its session.
 */
final class SchemaResolver implements Resolver<DataSchema, RuntimeException> {
    private final ItemGroup group;
    private final ItemKey adapterSet;

    SchemaResolver(ItemGroup group, ItemKey adapterSet) {
        this.group = group;
        this.adapterSet = adapterSet;
    }

    @Override
    public DataSchema encode(String name) {
        return SchemaRegistry.getInstance().lookup(adapterSet, name);
    }
}
