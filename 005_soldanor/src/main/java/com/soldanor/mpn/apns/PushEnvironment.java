package com.soldanor.mpn.apns;

import com.soldanor.init.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

/**
 * What the push adapters share: the executor of their tasks and the count of the traffic.
 */
public class PushEnvironment {

    private static final Logger logger = Logger.getLogger("com.soldanor.mpn.apns.traffic");

    private static volatile Executor executor = ForkJoinPool.commonPool();

    /**
     * @return the executor of the adapters' tasks: the MPN module's once set
     */
    public static Executor getExecutor() {
        return executor;
    }

    public static void setExecutor(Executor executor) {
        PushEnvironment.executor = executor;
    }

    public static void recordTraffic(String deviceId, long bytes) {
        if (logger.isDebugEnabled()) {
            logger.debug(bytes + " bytes to device " + deviceId);
        }
    }
}
