package com.soldanor.net.stream;

import com.soldanor.net.channel.Channel;

/**
 * Writes bytes to a {@link Channel}.
 */
public interface Codec {

    /**
     * Writes the bytes from the offset on.
     *
     * @return the result of the write
     */
    boolean write(byte[] bytes, int offset, Channel channel, Object attachment);
}
