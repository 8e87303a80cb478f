package com.soldanor.protocol;

import com.soldanor.session.state.SessionState;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * The connection of a session's client: the session's id, the number of its current message, the
 * target that its answers name, its state, and the writer of the text that goes to the client.
 */
public class SessionConnection implements Connection {

    private final String id;
    private final int count;
    private final String target;
    private final SessionState state;
    private final PrintWriter writer;

    /**
     * @param target what the answers name as the session's target, or null for answers with the
     *        session line alone
     */
    public SessionConnection(String id, int count, String target, SessionState state, Writer out) {
        this.id = id;
        this.count = count;
        this.target = target;
        this.state = state;
        this.writer = new PrintWriter(out);
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public String getTarget() {
        return target;
    }

    public SessionState getState() {
        return state;
    }

    public PrintWriter getWriter() {
        return writer;
    }
}
