package com.soldanor.util.log;

import com.soldanor.init.LogLevel;
import com.soldanor.init.ProxyLogger;
import com.soldanor.reflect.log.Message;

/**
 * A logger whose lines may carry arguments: a client's socket, the address it reported or its session,
 * which the logging's filters (BanClientFilter, through the server's ClientAddressChecker) read.
 */
public class Logger extends ProxyLogger {

    protected Logger(String category) {
        super(category);
    }

    public static Logger getLogger(String prefix, String category, String subCategory) {
        return new Logger(categoryOf(prefix, category, subCategory));
    }

    /**
     * Writes the message at the level, with the arguments; the text of a {@link Message} argument is
     * added to the message.
     */
    public void log(LogLevel level, String message, Object... args) {
        for (Object arg : args) {
            if (arg instanceof Message) {
                message += ((Message) arg).get();
            }
        }
        switch (level) {
            case DEBUG:
                debug(message, args);
                break;
            case INFO:
                info(message, args);
                break;
            case WARN:
                warn(message, args);
                break;
            default:
                error(message, args);
                break;
        }
    }

    /**
     * Writes the message, at INFO.
     */
    public void log(String message) {
        info(message);
    }

    public void severe(String message) {
        error(message);
    }

    public void severe(String message, Throwable t) {
        error(message, t);
    }

    public void logFailure(String message, Throwable t) {
        error(message, t);
    }

    /**
     * Writes the message followed by the argument.
     */
    public static void print(Logger log, LogLevel level, String message, Object arg) {
        log.log(level, message + arg, arg);
    }
}
