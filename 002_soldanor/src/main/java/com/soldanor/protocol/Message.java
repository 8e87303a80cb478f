package com.soldanor.protocol;

import com.soldanor.codec.ByteWriter;

/**
 * A message line for a client, already encoded.
 */
public interface Message {

    ByteWriter getBytes();
}
