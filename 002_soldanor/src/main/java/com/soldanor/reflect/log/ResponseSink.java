package com.soldanor.reflect.log;

import com.soldanor.init.LogLevel;
import com.soldanor.util.log.Logger;

/**
 * The log of what is done for one client: every line carries the client's socket, the address it
 * reported or its session (the context), which the logging's filters read.
 */
public class ResponseSink extends Logger {
    private final Object[] context;

    protected ResponseSink(String category, Object... context) {
        super(category);
        this.context = context;
    }

    /**
     * @return the factory of the sinks of a category
     */
    public static SocketFactory getFactory(String category) {
        return new SocketFactory(category);
    }

    /**
     * @return what the lines of this sink are about
     */
    public Object[] getContext() {
        return context.clone();
    }

    private Object[] with(Throwable t) {
        Object[] args = java.util.Arrays.copyOf(context, context.length + 1);
        args[context.length] = t;
        return args;
    }

    @Override
    public void log(LogLevel level, String message, Object... args) {
        Object[] all = java.util.Arrays.copyOf(context, context.length + args.length);
        System.arraycopy(args, 0, all, context.length, args.length);
        super.log(level, message, all);
    }

    @Override
    public void trace(String message) {
        trace(message, context);
    }

    @Override
    public void trace(String message, Throwable t) {
        trace(message, with(t));
    }

    @Override
    public void debug(String message) {
        debug(message, context);
    }

    @Override
    public void debug(String message, Throwable t) {
        debug(message, with(t));
    }

    @Override
    public void info(String message) {
        info(message, context);
    }

    @Override
    public void info(String message, Throwable t) {
        info(message, with(t));
    }

    @Override
    public void warn(String message) {
        warn(message, context);
    }

    @Override
    public void warn(String message, Throwable t) {
        warn(message, with(t));
    }

    @Override
    public void error(String message) {
        error(message, context);
    }

    @Override
    public void error(String message, Throwable t) {
        error(message, with(t));
    }
}
