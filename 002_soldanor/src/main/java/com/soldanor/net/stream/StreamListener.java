package com.soldanor.net.stream;

import com.soldanor.net.channel.Channel;

import java.io.IOException;

/**
 * A {@link Channel} told about the progress of a stream: interest and status changes, its end, and its
 * failures.
 */
public abstract class StreamListener implements Channel {

    public abstract void onInterestChanged(int interest, boolean enabled);

    public abstract void onStatus(int code);

    public abstract void onComplete();

    public abstract void onFailure(Throwable failure);

    public abstract void onIoError(IOException failure);
}
