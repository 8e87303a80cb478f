package com.soldanor.kext.jmx;

import com.soldanor.sampling.SamplingMBean;

/**
 * Abstract extension of {@link SamplingMBean} to be used by KEXT providers.
 * 
 * @see SamplingMBean
 * 
 */
public abstract class KextMonitoringMBean extends SamplingMBean implements KextBaseMBean {
    @Override
    public abstract void takeSample();

    @Override
    public boolean isMonitoringEnabled() {
        return super.isMonitoringEnabled();
    }

}
