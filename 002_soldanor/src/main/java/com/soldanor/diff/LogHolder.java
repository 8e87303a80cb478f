package com.soldanor.diff;

import com.soldanor.component.ComponentBase;

class LogHolder
{
    /**
     * Looked up once, when LogHolder is first loaded.
     */
    public static final DeliveryComponent LOG = ComponentBase.get(DeliveryComponent.class);

    private LogHolder() { }
}
