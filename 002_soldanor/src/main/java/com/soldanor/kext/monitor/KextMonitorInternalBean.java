package com.soldanor.kext.monitor;

import com.soldanor.sampling.MonitorBean;

/**
 * Base class of the internal bean used for logging sources.
 */
public abstract class KextMonitorInternalBean extends MonitorBean {
    @Override
    public void onSample() {
        super.onSample();
    }
}
