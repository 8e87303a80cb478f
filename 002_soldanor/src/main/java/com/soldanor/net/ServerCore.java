package com.soldanor.net;

/**
 * The server as a whole: its limits.
 */
public class ServerCore {

    private final int maxSessions;

    public ServerCore(int maxSessions) {
        this.maxSessions = maxSessions;
    }

    /**
     * @return the most sessions the server keeps at once, 0 or less for no limit
     */
    public int getMaxSessions() {
        return maxSessions;
    }
}
