/*
 * Holds one socket address, built only through from(); toString prints it with String.valueOf, so
 * a null address shows as "null".
 */
package com.soldanor.component.channel;

import java.net.InetSocketAddress;

/**
 * The address a channel is bound to.
 */
public class ChannelTarget {

    private final InetSocketAddress address;

    private ChannelTarget(InetSocketAddress address) {
        this.address = address;
    }

    public static ChannelTarget from(InetSocketAddress address) {
        return new ChannelTarget(address);
    }

    @Override
    public String toString() {
        return String.valueOf(address);
    }
}
