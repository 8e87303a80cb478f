package com.soldanor.rope;

import com.soldanor.init.LogLevel;
import com.soldanor.init.ProxyLogger;
import com.soldanor.reflect.log.Message;

/**
 * The logger of the stream writers.
 */
final class Log {

    private static final ProxyLogger logger = ProxyLogger.getLogger(Log.class.getPackage().getName());

    private Log() {
    }

    static boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    /**
     * Logs the message at the level, prefixed by the tag; the message is built only if the level
     * is enabled.
     */
    static void log(LogLevel level, String tag, Message message) {
        switch (level) {
            case DEBUG:
                if (logger.isDebugEnabled())
                    logger.debug(tag + " " + message.get());
                break;
            case INFO:
                if (logger.isInfoEnabled())
                    logger.info(tag + " " + message.get());
                break;
            case WARN:
                if (logger.isWarnEnabled())
                    logger.warn(tag + " " + message.get());
                break;
            default:
                if (logger.isErrorEnabled())
                    logger.error(tag + " " + message.get());
                break;
        }
    }
}
