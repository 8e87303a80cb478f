package com.soldanor.diff;

import com.soldanor.component.ComponentBase;

class InstanceHolder
{
    /**
     * Looked up once, when InstanceHolder is first loaded.
     */
    public static final DeliveryComponent INSTANCE = ComponentBase.get(DeliveryComponent.class);

    private InstanceHolder() { }
}
