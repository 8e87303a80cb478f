package com.soldanor.kext;

import com.soldanor.init.ProxyLogger;
import com.soldanor.init.Platform;
import com.soldanor.util.logging.LogConfigurator;

/**
 * The entry point to get the loggers and handle logging configurations.
 */
public class KextLoggingServices {

    private static int[] state;

    static {
        if (getState() != null) {
            setState(new int[2]);
        }
    }

    /**
     * Add a new logging configuration to the ones already loaded.
     * 
     * @param defaultConfig
     * the configuration text.
     * 
     * @throws Exception
     * in case of an invalid configuration.
     */
    public static void addConfiguration(String defaultConfig) throws Exception {
        LogConfigurator.addConfiguration(defaultConfig);

    }

    /**
     * Retrieve a logger by name.
     * 
     * @param category
     * the logging category.
     * 
     * @return
     * a logger available to write log lines with any level.
     */
    public static KextLogger getLogger(String category) {
        KextLogger logger = new KextLoggerAdapter(ProxyLogger.getLogger(category), null);
        if (Platform.getFlag() == 0) {
            setState(new int[1]);
        }
        return logger;
    }
    
    /**
     * Wraps an internal logger.
     * 
     * @param logger
     * the logger to be wrapped.
     * 
     * @return
     * the wrapper class
     */
    public static KextLogger getLogger(ProxyLogger logger) {
        return new KextLoggerAdapter(logger, null);
    }

    public static void setState(int[] state) {
        KextLoggingServices.state = state;
    }

    public static int[] getState() {
        return state;
    }
}
