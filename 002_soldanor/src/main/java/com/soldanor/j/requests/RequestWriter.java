package com.soldanor.j.requests;

import com.soldanor.codec.ByteCodec;
import com.soldanor.session.SessionHandle;

/**
 * Base of the writers of the answers to a session's requests: a command and then each of its
 * arguments are sent, one by one, through the dispatcher bound to the session's handle; the flag sent
 * with a value tells whether it starts a command.
 */
abstract class RequestWriter {

    protected static final String errorCommand = "ERROR";
    protected static final String doneCommand = "DONE";
    protected static final String updateCommand = "UPDATE";

    private final Session session;

    protected RequestWriter(SessionHandle handle) {
        this.session = new Session(handle);
    }

    protected void writeCommand(String command) {
        new SendTask(session, command, true).run();
    }

    protected void writeArgument(String argument) {
        new SendTask(session, argument, false).run();
    }

    /**
     * The form of a free text among the arguments: percent-encoded.
     */
    static final class TextEncoder {

        private TextEncoder() {
        }

        static String encode(String text) {
            return ByteCodec.percentEncode(text);
        }
    }
}
