package com.soldanor.client.channel;

/**
 * The parent of the channels of a session: it owns them for the session's data, and holds the
 * session's policy.
 */
public interface ChannelParent {

    /**
     * @return the seconds of inactivity after which the session expires, 0 or less for none
     */
    int getInactivitySeconds(String user, String sessionId);
}
