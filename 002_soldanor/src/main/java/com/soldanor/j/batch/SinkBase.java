package com.soldanor.j.batch;

import com.soldanor.codec.StringSource;
import com.soldanor.push.Session;

/**
 * Base of the sinks that write their lines straight to a session's output.
 */
abstract class SinkBase {

    static final String messageTag = "MSG";
    static final String updateTag = "UPD";
    static final String keyedUpdateTag = "KUPD";

    private final Session session;

    SinkBase(Session session) {
        this.session = session;
    }

    /** Queues one line on the session's output. */
    protected void send(String line) {
        this.session.buffers.add(new StringSource(line));
    }

    /** Queues a line made of the tag alone. */
    protected void sendTag(String tag) {
        send(tag);
    }
}
