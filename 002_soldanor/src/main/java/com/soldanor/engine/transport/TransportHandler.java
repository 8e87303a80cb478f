package com.soldanor.engine.transport;

/**
 * Handles the transport of a connection bound to a session.
 */
public interface TransportHandler {
}
