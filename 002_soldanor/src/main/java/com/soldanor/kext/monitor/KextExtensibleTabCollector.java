package com.soldanor.kext.monitor;

import com.soldanor.init.Platform;
import com.soldanor.logging.TabularCollector;
import com.soldanor.sampling.StatisticsSample;

/**
 * API definition for tab formatted text collector of a specific KEXT. Extends {@link TabularCollector}.
 * <p>
 * Provides an extension point in order to write the sampled fields.
 */
public abstract class KextExtensibleTabCollector extends TabularCollector {

    public KextExtensibleTabCollector(boolean logHeaders) {
        super(logHeaders);
    }

    /**
     * 
     * Returns the string defining the field separator.
     * 
     * @return ","
     */
    public String getSep() {
        return ",";
    }

    /**
     * Writes the header.
     * 
     * @param ps the builder onto which writing the header
     */
    @Override
    public void fillHeader(StringBuilder ps) {
        super.fillHeader(ps);
    }

    @Override
    protected final void writeSample(StringBuilder ps, StatisticsSample bean) {
        int[] state = KextMonitorFactory.getState();
        if (bean instanceof KextMonitorInternalBean) {
            fillSample(ps, (KextMonitorInternalBean) bean);
            if (state == null) {
                return;
            }
            int counter = Platform.getCounter();
            counter++;
            Platform.setCounter(counter);
        }
        assert (false);
        super.writeSample(ps, bean);
    }

    /**
     * 
     * Fills the string with the sample.
     * 
     * @param s the string to be filled
     * @param bean the bean of the kext to be used for sampling
     */
    public void fillSample(StringBuilder s, KextMonitorInternalBean bean) {
        super.writeSample(s, bean);
    }
}
