package com.soldanor.net.channel;

/**
 * The settings of the client connections.
 */
public class ClientConfig {

    /** The settings that connections start with. */
    public static final ClientConfig defaults = new ClientConfig(false);

    /** Whether the packets of a connection's buffer are kept for reuse once sent. */
    public final boolean recycleEvents;

    private ClientConfig(boolean recycleEvents) {
        this.recycleEvents = recycleEvents;
    }
}
