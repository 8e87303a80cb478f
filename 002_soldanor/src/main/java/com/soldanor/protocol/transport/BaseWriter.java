package com.soldanor.protocol.transport;

import com.soldanor.protocol.SessionConnection;
import com.soldanor.protocol.api.ControlWriter;
import com.soldanor.subscription2.ErrorType;

import java.io.PrintWriter;

/**
 * Base of the control protocol's writers: they write to the writer of a session's connection,
 * with the text forms of the transport's context.
 */
public abstract class BaseWriter implements ControlWriter {

    /** The session whose connection is written to. */
    protected final SessionConnection session;
    /** The text forms of the session line. */
    protected final TransportContext encoder;
    protected final PrintWriter writer;

    protected BaseWriter(SessionConnection connection, TransportContext context) {
        this.session = connection;
        this.encoder = context;
        this.writer = connection.getWriter();
    }

    /** Answers with an error line: the error's code and kind. */
    protected void reportError(ErrorType type, int code) {
        writer.append("ERROR").append(encoder.delimiter).append(Integer.toString(code))
                .append(encoder.delimiter).append(type.name()).append(Requests.formatEnd());
        writer.flush();
    }
}
