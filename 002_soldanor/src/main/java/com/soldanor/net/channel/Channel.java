package com.soldanor.net.channel;

/**
 * The receiver of the events of a connection that a session layer connects, see
 * {@link com.soldanor.net.stream.StreamListener}.
 */
public interface Channel {

    /**
     * Told when the output it waits for is complete.
     */
    void onComplete();

    /**
     * @return the options of the responses on this channel (see {@link com.soldanor.web.CacheHelper});
     *         none by default
     */
    default int getOptions() {
        return 0;
    }
}
