/*
 * Receives each reply as a string and is told separately of protocol and connection errors raised
 * while receiving.
 */
package com.soldanor.adapters.proxy.request_reply;

import com.soldanor.adapters.proxy.ConnectionException;
import com.soldanor.adapters.proxy.ProtocolException;

public interface ReplyListener {
    public void onReply(String reply) throws ProtocolException;
    public void onReceiveError(ProtocolException pe);
    public void onReceiveError(ConnectionException pe);
}
