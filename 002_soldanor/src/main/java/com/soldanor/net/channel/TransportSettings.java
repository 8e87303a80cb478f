package com.soldanor.net.channel;

/**
 * The settings of a {@link Transport}.
 */
public class TransportSettings {

    /**
     * The size of the chunks the output is split into.
     */
    public final int size;

    public TransportSettings(int size) {
        this.size = size;
    }
}
