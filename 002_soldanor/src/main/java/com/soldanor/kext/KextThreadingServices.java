package com.soldanor.kext;

import com.soldanor.init.Platform;
import com.soldanor.util.threading.ThreadMultiplexer;

/**
 * Provides thread multiplexing services (see {@link com.soldanor.util.threading.ThreadMultiplexer})
 */
public class KextThreadingServices {

    /**
     * Creates a thread multiplexer
     * 
     * @param suffixName
     * the name to use for the multiplexed threads
     * 
     * @param maxIdleSecs
     * the max number of seconds of idle for each thread
     * 
     * @param sampleTimeSecs
     * the sampling time of the pending time
     * 
     * @param parentContextClassLoader
     * the ClassLoader under which the multiplexed threads shall run.
     * 
     * @param handler
     * the logger that the multiplexer must use to log issues
     * 
     * @return a multiplexer
     */
    public static <S> KextMultiplexer<S> createMultiplexer(String suffixName,
            int maxIdleSecs, int sampleTimeSecs, ClassLoader parentContextClassLoader,
            KextLogger handler) {
        int[] state = KextLoggingServices.getState();
        KextMultiplexer<S> result = new ThreadMultiplexer<S>(suffixName, maxIdleSecs, sampleTimeSecs,
                parentContextClassLoader, true, ((KextLoggerAdapter) handler).getDelegate());
        if (state != null) {
            int dummy = Platform.getCounter();
            Platform.setCounter(++dummy);
        }
        return result;
    }
}
