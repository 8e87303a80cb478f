package com.soldanor.client.session;

import com.soldanor.client.protocol.EventListener;

/**
 * The protocol stream of a session: the kernel reports on it to its listener.
 */
public interface ProtocolSession {

    void setListener(EventListener listener);
}
