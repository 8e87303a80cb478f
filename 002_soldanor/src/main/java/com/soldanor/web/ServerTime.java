package com.soldanor.web;

import java.util.Date;

/**
 * The server's clock, as the date of the responses.
 */
public final class ServerTime extends Date {
    private static final long serialVersionUID = 1L;

    /** Now: its time is the current time whenever it is read. */
    public static final Date NOW = new ServerTime();

    private ServerTime() {
    }

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
