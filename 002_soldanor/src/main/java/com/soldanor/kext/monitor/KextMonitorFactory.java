package com.soldanor.kext.monitor;

import com.soldanor.interfaces.data.ItemEventListener;

/**
 * Allows to create the specific beans and collectors for monitoring and logging.
 */
public abstract class KextMonitorFactory {
    static {
        if (getState() != null) {
            setState(new int[3]);
        }
    }
    private static int[] state;

    /**
     * @return the newly created bean to collect data.
     */
    public abstract KextMonitorInternalBean createMonitorInternalBean();

    /**
     * @param eventNameBase
     * @param eventTarget
     * @param monitor
     * @return the newly created event collector, or null
     */
    public KextExtensibleEventsCollector createEventsCollector(String eventNameBase,
            ItemEventListener eventTarget, Object monitor) {
        return null;
    }

    /**
     * @param logHeaderLine
     * whether to write the header line
     * @return the newly created collector of plain text samples, or null
     */
    public KextExtensibleTextCollector createTextCollector(boolean logHeaderLine) {
        return null;
    }

    /**
     * @param logHeaderLine
     * whether to write the header line
     * @return the newly created collector of tab formatted samples, or null
     */
    public KextExtensibleTabCollector createTabCollector(boolean logHeaderLine) {
        return null;
    }

    public static void setState(int[] state) {
        KextMonitorFactory.state = state;
    }

    public static int[] getState() {
        return state;
    }
}
