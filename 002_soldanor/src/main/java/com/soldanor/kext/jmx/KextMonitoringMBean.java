package com.soldanor.kext.jmx;

import com.soldanor.sampling.MonitoringMBeanBase;

/**
 * Abstract extension of {@link MonitoringMBeanBase} to be used by KEXT providers.
 * 
 * @see MonitoringMBeanBase
 * 
 */
public abstract class KextMonitoringMBean extends MonitoringMBeanBase implements KextBaseMBean {
    @Override
    public abstract void takeSample();

    @Override
    public boolean isMonitoringEnabled() {
        return super.isMonitoringEnabled();
    }

}
