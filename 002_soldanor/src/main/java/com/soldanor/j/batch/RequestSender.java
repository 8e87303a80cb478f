package com.soldanor.j.batch;

import com.soldanor.codec.AsciiChar;
import com.soldanor.session.output.OutboundPacket;

/**
 * Sends the answers to a session's requests on its output, as command lines: the command, the
 * request's name and id, and the result's message when the client takes messages.
 */
class RequestSender {

    /** A session's output queue. */
    interface Output {
        void enqueue(OutboundPacket packet);
    }

    private static final String COMMAND_NAME = "DONE";
    private static final AsciiChar separator = new AsciiChar(CommandEncoder.separator);

    private final Output output;
    private final boolean messages;

    RequestSender(Output output, boolean messages) {
        this.output = output;
        this.messages = messages;
    }

    static boolean supportsMessages(RequestSender sender) {
        return sender.messages;
    }

    static String getCommandName() {
        return COMMAND_NAME;
    }

    static AsciiChar getSeparator() {
        return separator;
    }

    Output getOutput() {
        return output;
    }
}
