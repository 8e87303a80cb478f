package com.soldanor.protocol.api;

import com.soldanor.dispatch.Item;

/**
 * Writes the answers of the control protocol to a client.
 */
public interface ControlWriter {

    /** Writes a text as it is, within the protocol's wrapping. */
    void write(String text);

    /** Answers a request; a rerouted request may be refused. */
    void writeRequest(boolean reroute);

    /** Writes an item to the client. */
    void writeItem(Item item);
}
