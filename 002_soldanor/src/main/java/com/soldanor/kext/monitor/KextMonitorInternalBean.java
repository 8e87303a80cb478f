package com.soldanor.kext.monitor;

import com.soldanor.sampling.StatisticsSample;

/**
 * Base class of the internal bean used for logging sources.
 */
public abstract class KextMonitorInternalBean extends StatisticsSample {
    @Override
    public void onSample() {
        super.onSample();
    }
}
