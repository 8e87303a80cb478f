package com.soldanor.proxy;

import com.github.markusbernhardt.proxy.util.Logger;
import com.soldanor.init.ProxyLogger;

import java.text.MessageFormat;

/**
 * Writes the log of the proxy search library to the server's log, under the category of the class that
 * logs.
 */
class LogBackend implements Logger.LogBackEnd {

    @Override
    public void log(Class<?> source, Logger.LogLevel level, String message, Object... params) {
        ProxyLogger log = ProxyLogger.getLogger(source.getName());
        String text = params.length == 0 ? message : MessageFormat.format(message, params);
        switch (LogLevelMapping.ordinals[level.ordinal()]) {
            case 1:
                log.error(text);
                break;
            case 2:
                log.warn(text);
                break;
            case 3:
                log.info(text);
                break;
            case 4:
                log.trace(text);
                break;
            default:
                log.debug(text);
                break;
        }
    }
}
