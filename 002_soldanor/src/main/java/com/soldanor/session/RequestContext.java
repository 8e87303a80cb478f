package com.soldanor.session;

import com.soldanor.client.channel.ChannelParent;
import com.soldanor.client.protocol.SessionParams;
import com.soldanor.client.session.ConnectionFactory;
import com.soldanor.core.state.SessionStatus;
import com.soldanor.request.BindConnection;
import com.soldanor.request.ResponseListener;
import com.soldanor.server.link.ClientLink;
import com.soldanor.util.RawText;
import com.soldanor.util.logging.RequestLogger;

/**
 * The context of a client request on a session: the client's link, the request, the session's data
 * and settings, and the request's logger.
 */
public class RequestContext {

    private static final int[] current = new int[1];

    public final ClientLink link;
    public final Request request;
    public final SessionData sessionData;
    public final Settings settings;
    private final RequestLogger logger;

    public RequestContext(ClientLink link, Request request, SessionData sessionData, Settings settings,
            RequestLogger logger) {
        this.link = link;
        this.request = request;
        this.sessionData = sessionData;
        this.settings = settings;
        this.logger = logger;
    }

    public RequestLogger getLogger() {
        return logger;
    }

    /**
     * @return the flags of the request being served (never null)
     */
    public static int[] current() {
        return current;
    }

    /**
     * A client request.
     */
    public interface Request {

        Headers getHeaders();
    }

    /**
     * The headers of a request.
     */
    public interface Headers {

        RawText getUserAgent();
    }

    /**
     * The data of a session: its status and listener, its client, and the connections it creates.
     */
    public interface SessionData extends ConnectionFactory {

        void setStatus(SessionStatus status);

        void setListener(ResponseListener listener);

        Client getClient();

        ChannelParent createParent(BindConnection connection);
    }

    /**
     * The client of a session, as it reported itself.
     */
    public static class Client {

        public final String address;
        private final RawText agent;
        private final RawText osInfo;

        public Client(String address, RawText agent, RawText osInfo) {
            this.address = address;
            this.agent = agent;
            this.osInfo = osInfo;
        }

        public RawText getAgent() {
            return agent;
        }

        public RawText getOsInfo() {
            return osInfo;
        }
    }

    /**
     * The settings of a session.
     */
    public interface Settings {

        /**
         * Applies the settings of the request to the output of the session.
         */
        void apply(SessionParams params, Request request, boolean create, SessionData sessionData);

        long getKeepaliveMillis();

        /**
         * @return the bandwidth allowed, in kbit/s; 0 for no limit
         */
        long getMaxBandwidth();
    }
}
