package com.soldanor.server.delivery;

import com.soldanor.push.Packet;

/**
 * Where a client connection takes the packets it writes.
 */
public interface PacketPool {
    Packet obtain();
}
