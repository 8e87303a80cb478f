package com.soldanor.control;

import com.soldanor.server.link.ClientLink;
import com.soldanor.session.RequestContext;

/**
 * The bandwidth a session is allowed.
 */
public class BandwidthPolicy {

    private BandwidthPolicy() {
    }

    /**
     * @return the bandwidth of the settings, in kbit/s; 0 for no limit
     */
    public static long compute(RequestContext.Request request, ClientLink.Connection connection,
            RequestContext.Settings settings) {
        return settings.getMaxBandwidth();
    }
}
