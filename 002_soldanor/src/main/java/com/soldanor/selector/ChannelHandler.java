package com.soldanor.selector;

import com.soldanor.codec.ListNode;
import com.soldanor.net.channel.ChannelError;
import com.soldanor.net.channel.ChannelException;

import java.net.Socket;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * The handler of a channel registered with a {@link SelectorLoop} (the attachment of its key).
 */
public abstract class ChannelHandler extends ListNode {

    public abstract Socket getSocket();

    public abstract long getChannelId();

    /**
     * @return whether the channel has waited too long at the given time
     */
    public abstract boolean isExpired(long now);

    /**
     * Told of the failure that ends the channel.
     */
    public abstract void handle(ChannelException failure);

    public abstract void close(ChannelError reason, boolean graceful);

    public abstract boolean isClosed();

    /**
     * Writes the output put aside; @return false if the channel failed
     */
    public abstract boolean flush();

    public abstract boolean hasPendingOutput();

    /**
     * Forgets a key of a selector that is being replaced.
     */
    public abstract void releaseKey(SelectionKey key);

    /**
     * Registers the channel with a selector; @return false if it could not be
     */
    public abstract boolean register(Selector selector, int interestOps) throws ClosedChannelException;
}
