/*
 * Callback that turns a finished call's result into an outbound request command. onResult casts
 * the result to String. sendRequest then builds a line of command name, request name and numeric
 * id, and adds the percent-encoded message only when the owner supports messages. The line is
 * enqueued on the owner's output. For an owner without message support, a non-null message is
 * dropped and a warning is logged.
 */
package com.soldanor.j.batch;

import com.soldanor.init.Platform;
import com.soldanor.dispatch.PendingCall;
import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.ByteWriter;
import com.soldanor.codec.NumberSource;
import com.soldanor.codec.ResultCallback;
import com.soldanor.session.output.OutboundPacket;
import com.soldanor.subscription2.Request;

class RequestCommand extends ResultCallback {

    final RequestSender owner;
    final Request request;

    RequestCommand(RequestSender owner, PendingCall call, Request request) {
        super(call);
        this.owner = owner;
        this.request = request;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.codec.ResultCallback#onResult(java.lang.Object)
     */
    @Override
    public void onResult(Object o) {
        // A result that is not a String throws ClassCastException here.
        sendRequest((String) o);
    }

    /**
     * Unpacked once at class load; used as the prefix of the warning about a dropped message.
     */
    private static final String logPrefix = decode("".toCharArray());

    // XOR-decodes the log prefix literal
    private static String decode(char[] chars) {
        // The chars are changed in place, with the key cycling through seven values by index.
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 125;
                    break;
                case 4:
                    key = 102;
                    break;
                case 5:
                    key = 49;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (124 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public void sendRequest(String msgString) {
    	int []sent = CommandBuffer.getSentinel();

        String msgEncoded;
        encode: {
            // While the sentinel is set, an owner that supports messages gets the encoded message,
            // or an empty string for null, and only other owners reach the warning below.
            if (RequestSender.supportsMessages(this.owner)) {
                if (msgString != null) {
                    msgEncoded = ByteCodec.percentEncode(msgString);
                    if ( sent != null) break encode;
                }
                msgEncoded = "";
                if ( sent != null) break encode;
            }
            if (msgString != null) {
                this.request.log.warn(logPrefix + this.request.getId());
            }
            msgEncoded = "";
        }

        // Allows twenty spare bytes plus room for the request name and the encoded message.
        ByteWriter command = new ByteWriter(20 + this.request.getName().length() + msgEncoded.length());
        command.writeAscii(RequestSender.getCommandName());
        command.writeToken(RequestSender.getSeparator());
        command.writeAscii(this.request.getName());
        command.writeToken(RequestSender.getSeparator());
        // The id is narrowed with intValue before it is written as digits.
        command.writeAscii(new NumberSource(this.request.getId().intValue()));
        // The message field is written only for owners that support messages, matching the encode
        // step above.
        if (RequestSender.supportsMessages(this.owner)) {
            command.writeToken(RequestSender.getSeparator());
            command.writeUtf8(msgEncoded);
        }

        this.owner.getOutput().enqueue(new OutboundPacket(command, true));

        // A nonzero platform status replaces the shared sentinel with a new non-null array.
        if (Platform.getStatus() != 0) {
    		CommandBuffer.setSentinel( new int[2]);
        }
    }
}
