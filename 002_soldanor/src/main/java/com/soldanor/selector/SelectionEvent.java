package com.soldanor.selector;

import com.soldanor.net.channel.ChannelError;
import com.soldanor.net.channel.ChannelException;

/**
 * The end of a channel that waited too long: a read or a write that timed out, or a channel that
 * waited for nothing.
 */
public class SelectionEvent extends ChannelException {
    private static final long serialVersionUID = 1L;

    private SelectionEvent(String message, ChannelError error) {
        super(message, error);
    }

    public static SelectionEvent forExpiry(InterestKind interest) {
        boolean timeout = interest == InterestKind.read || interest == InterestKind.write;
        return new SelectionEvent(interest + " expired", (timeout ? ChannelError.TIMEOUT : ChannelError.GENERIC).create());
    }

    public int getCode() {
        return getError().getCode();
    }
}
