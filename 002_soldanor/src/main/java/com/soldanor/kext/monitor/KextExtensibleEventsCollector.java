package com.soldanor.kext.monitor;

import com.soldanor.init.Platform;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.logging.ServerInfoPublisher;
import com.soldanor.sampling.StatisticsSample;

import java.util.HashMap;

/**
 * API definition for events collector of a specific KEXT. Extends {@link com.soldanor.logging.ServerInfoPublisher}.
 * <p>
 * Provides an extension point in order to set the relevant fields for each event.
 */
public abstract class KextExtensibleEventsCollector extends ServerInfoPublisher {
    public KextExtensibleEventsCollector(String eventNameBase, ItemEventListener eventTarget, Object monitor) {
        super(eventNameBase, eventTarget, monitor);
    }

    @Override
    protected final void fillConnectionStats(HashMap<String, String> map, StatisticsSample bean) {
        int[] state = KextMonitorFactory.getState();
        filled: {
            if (bean instanceof KextMonitorInternalBean) {
                fillEvent(map, (KextMonitorInternalBean) bean);
                if (state == null) {
                    break filled;
                }
            }
            assert (false);
            super.fillConnectionStats(map, bean);
        }
        if (Platform.getFlag() == 0) {
            KextMonitorFactory.setState(new int[2]);
        }
    }
    
    /**
     * Fills the map for the given event. By default it delegates to the standard mechanism.
     * 
     * @param map the map to be filled
     * @param bean the monitor that provides the values
     */
    public void fillEvent(HashMap<String, String> map, KextMonitorInternalBean bean) {
        super.fillConnectionStats(map, bean);
    }
}
