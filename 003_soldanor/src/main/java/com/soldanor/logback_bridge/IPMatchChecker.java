package com.soldanor.logback_bridge;

import java.net.InetAddress;

/**
 * Tells whether the arguments of a log event refer to a client address; the server registers its
 * implementation in {@link ExtractClientFilterBridge}.
 */
public interface IPMatchChecker {

    /**
     * Whether the arguments name the address of a client connection; with usePreferred, only the
     * address that the client reported is checked where one is given. Null when no argument names
     * a client address.
     */
    Boolean isMatchingIP(InetAddress address, Object[] args, boolean usePreferred);

    /**
     * Whether the arguments name a session created from the address; null when no argument names
     * a session.
     */
    Boolean isMatchingSessionCreatorIP(InetAddress address, Object[] args, boolean usePreferred);
}
