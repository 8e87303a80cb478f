package com.soldanor.reflect.logging;

import com.soldanor.init.LogLevel;

import java.net.Socket;

/**
 * A logger of the connections, whose lines carry the socket they are about.
 */
public class Logger extends com.soldanor.util.log.Logger {

    Logger(String category) {
        super(category);
    }

    public boolean isEnabled(LogLevel level) {
        switch (level) {
            case DEBUG:
                return isDebugEnabled();
            case INFO:
                return isInfoEnabled();
            case WARN:
                return isWarnEnabled();
            default:
                return isErrorEnabled();
        }
    }

    /**
     * Writes a line with its exception, about the socket and the given context.
     */
    public void logException(LogLevel level, String message, Throwable t, Socket socket, Object context) {
        log(level, message, socket, context, t);
    }
}
