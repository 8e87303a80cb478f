package com.soldanor.net.channel;

/**
 * The receiver of the events of a connection that a session layer connects, see
 * {@link com.soldanor.net.stream.StreamListener}.
 */
public interface Channel {
}
