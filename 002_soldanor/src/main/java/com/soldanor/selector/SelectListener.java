package com.soldanor.selector;

/**
 * Told of the channels that a {@link SelectorLoop} closes.
 */
public interface SelectListener {
    void channelClosed(long channelId);
}
