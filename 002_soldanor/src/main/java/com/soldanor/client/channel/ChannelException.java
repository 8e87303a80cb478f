package com.soldanor.client.channel;

/**
 * Thrown when the channel of a new session cannot be set up.
 */
public class ChannelException extends Exception {

    public ChannelException(String message) {
        super(message);
    }
}
