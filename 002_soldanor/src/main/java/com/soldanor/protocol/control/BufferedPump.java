/*
 * Builds a Pump whose sender is a ControlSender bound to the given connection, context and framing
 * config, and passes the send interval through to Pump.
 */
package com.soldanor.protocol.control;

import com.soldanor.protocol.SessionConnection;
import com.soldanor.protocol.transport.Pump;
import com.soldanor.protocol.transport.TransportContext;

public class BufferedPump extends Pump {

    public BufferedPump(SessionConnection connection, TransportContext context, int messageSendInterval,
            PushConfig config) {
        super(new ControlSender(connection, context, config), messageSendInterval);
    }

}
