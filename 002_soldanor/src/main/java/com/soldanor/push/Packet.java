package com.soldanor.push;

import com.soldanor.codec.ByteWriter;

/**
 * A block of encoded lines ready for a client.
 */
public interface Packet {

    ByteWriter getData();
}
