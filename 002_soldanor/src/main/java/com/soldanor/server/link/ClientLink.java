package com.soldanor.server.link;

import com.soldanor.net.channel.ServerConfig;
import com.soldanor.util.RawText;

/**
 * The link to a client: its connection, and the listener's configuration it came in through.
 */
public interface ClientLink {

    Connection getConnection();

    ServerConfig getServerConfig();

    /**
     * The client's side of a link.
     */
    interface Connection {

        String getHost();

        int getPort();

        /**
         * @return the user agent of the client library, null if it did not say
         */
        RawText getUserAgent();
    }
}
