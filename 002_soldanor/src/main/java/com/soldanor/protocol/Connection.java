package com.soldanor.protocol;

/**
 * A client's connection, as the transport factories are handed it.
 */
public interface Connection {
}
