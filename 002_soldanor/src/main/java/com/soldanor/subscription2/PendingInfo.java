package com.soldanor.subscription2;

import com.soldanor.metadata.RequestException;
import com.soldanor.metadata.RequestListener;
import com.soldanor.reflect.AsciiLine;

/**
 * A session's request to its metadata adapter while it waits for the answer: the request line,
 * whom to send it to, and whether it has been answered.
 */
final class PendingInfo {

    /** Sends a session's request to the metadata adapter. */
    interface Handler {
        void sendRequest(AsciiLine line, AsciiLine subject, Object context, RequestListener listener)
                throws RequestException;
    }

    private AsciiLine line;
    private boolean completed;
    private final Handler handler;
    private final Object context;

    PendingInfo(AsciiLine line, Handler handler, Object context) {
        this.line = line;
        this.handler = handler;
        this.context = context;
    }

    static AsciiLine getLine(PendingInfo info) {
        return info.line;
    }

    static void setLine(PendingInfo info, AsciiLine line) {
        info.line = line;
    }

    static boolean isCompleted(PendingInfo info) {
        return info.completed;
    }

    static void setCompleted(PendingInfo info, boolean completed) {
        info.completed = completed;
    }

    static Handler getHandler(PendingInfo info) {
        return info.handler;
    }

    static Object getContext(PendingInfo info) {
        return info.context;
    }
}
