package com.soldanor.client.protocol;

import com.soldanor.net.channel.Channel;

/**
 * The output side of a client session.
 */
public abstract class SessionParams {

    /**
     * Connects the session's output to the channel.
     *
     * @return the result of the attempt
     */
    public abstract boolean connect(boolean flag, Channel channel, Object attachment);
}
