package com.soldanor.diff;

import com.soldanor.component.ComponentBase;

class LogHolder
{
    /**
     * Looked up once, when LogHolder is first loaded.
     */
    public static final Logger2 LOG = ComponentBase.get(Logger2.class);

    private LogHolder() { }
}
