/*
 * Chooses the logger method at run time from a level, passing one line made of the message
 * followed by its argument.
 */
package com.soldanor.reflect.logging;

import com.soldanor.init.LogLevel;
import com.soldanor.init.ProxyLogger;

/**
 * Writes a message and its argument at a level chosen at run time.
 */
public class LogHelper {

    private LogHelper() {
    }

    public static void log(ProxyLogger logger, LogLevel level, String message, Object argument) {
        // The line is built before any level check, so it is concatenated even when nothing gets
        // written.
        String line = message + argument;
        switch (level) {
            case DEBUG:
                // Only DEBUG is checked for being enabled; the other levels call the logger
                // unconditionally.
                if (logger.isDebugEnabled()) {
                    logger.debug(line);
                }
                break;
            case INFO:
                logger.info(line);
                break;
            case WARN:
                logger.warn(line);
                break;
            // Any level other than DEBUG, INFO and WARN is written as an error.
            default:
                logger.error(line);
                break;
        }
    }
}
