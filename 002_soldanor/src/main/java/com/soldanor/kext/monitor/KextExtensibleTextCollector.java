package com.soldanor.kext.monitor;

import com.soldanor.logging.TextCollector;
import com.soldanor.sampling.StatisticsSample;

/**
 * API definition for text collector of a specific KEXT. Extends {@link TextCollector}.
 * <p>
 * Provides an extension point in order to write the sampled fields.
 */
public abstract class KextExtensibleTextCollector extends TextCollector {
    public KextExtensibleTextCollector(boolean logHeaderLine) {
        super(logHeaderLine);
    }

    @Override
    protected final void writeText(StringBuilder ps, StatisticsSample bean) {
        int state[] = KextMonitorFactory.getState();
        if (bean instanceof KextMonitorInternalBean) {
            fillSample(ps, (KextMonitorInternalBean) bean);
            if (state == null) {
                return;
            }
        }
        assert (false);
        super.writeText(ps, bean);
    }

    /**
     * 
     * Fills the string with the sample.
     * 
     * @param s the string to be filled
     * @param bean the bean of the kext to be used for sampling
     */
    public void fillSample(StringBuilder s, KextMonitorInternalBean bean) {
        super.writeText(s, bean);
    }
}
