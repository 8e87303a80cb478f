package com.soldanor.net.channel;

import java.nio.channels.SocketChannel;

/**
 * The connection a session's output is flushed to.
 */
public interface Transport {

    TransportSettings getSettings();

    /**
     * @return the socket the output goes out on
     */
    SocketChannel getOutput();
}
