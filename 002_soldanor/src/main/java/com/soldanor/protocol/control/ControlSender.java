/*
 * Sends text over a session connection, framed by a PushConfig's prefix and suffix, by handing
 * each message to a new ProtocolWriter.
 */
package com.soldanor.protocol.control;

import com.soldanor.protocol.SessionConnection;
import com.soldanor.protocol.transport.BaseSender;
import com.soldanor.protocol.transport.TransportContext;

public class ControlSender extends BaseSender {

    private PushConfig config;
    
    public ControlSender(SessionConnection connection, TransportContext context, PushConfig config) {
        super(connection, context);
        this.config = config;
    }
    
    @Override
    public void transmit(String text) {

        // A fresh writer is made on every call, so no writer state carries over between messages;
        // target and context are fields inherited from BaseSender.
        ProtocolWriter w = new ProtocolWriter(target, context, config);

        w.write(text);
    }

}
