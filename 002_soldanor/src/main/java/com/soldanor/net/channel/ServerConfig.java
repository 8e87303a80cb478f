package com.soldanor.net.channel;

import com.soldanor.init.ConfigUtils;
import com.soldanor.init.Configuration;
import com.soldanor.utils.tls.SSLServerSocketHelper.KeyStoreInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server's command line, as the start received it; and the settings of a listener, read from the
 * main configuration's {@code server.<N>.*} keys.
 */
public class ServerConfig {

    /**
     * The timeouts of the sessions bound through the listener, in milliseconds: of a datagram
     * stream, and of a stream with nothing to send.
     */
    public long udpTimeout;
    public long nopTimeout;

    private static volatile String[] arguments;

    /**
     * Keeps the command line; called once, by the start.
     */
    public static void setArguments(String[] args) {
        arguments = args.clone();
    }

    /**
     * @return the arguments of the command line, or null before the start
     */
    public static String[] getArguments() {
        return arguments;
    }

    /**
     * @return the arguments that are switches (those starting with a dash), or null before the start
     */
    public static String[] switches() {
        String[] args = arguments;
        return args == null ? null : Arrays.stream(args).filter(a -> a.startsWith("-")).toArray(String[]::new);
    }

    /**
     * The threads of a listener's TLS work: a pool of its own, the pool shared with the server's other
     * work, or (all false) the standard TLS pool.
     */
    public static final class Threading {
        public final boolean singleThread = false;
        public final boolean multiThread = false;
        public final boolean dedicatedPool;
        final boolean sharedPool;

        Threading(String pool) {
            dedicatedPool = "dedicated".equals(pool);
            sharedPool = "shared".equals(pool);
        }
    }

    public final String name;
    /** The interface the listener binds to; null for all. */
    public final String host;
    public final int port;
    /** The address the listener accepts connections on. */
    public final InetSocketAddress address;
    /** The backlog of the server socket; 0 for the JVM's default. */
    public final int backlog;
    /** The connections the listener keeps at most; 0 for no limit. */
    public final int maxConnections;
    /** Whether each connection starts with a PROXY-protocol header, read within proxyTimeout ms. */
    public final boolean proxyProtocol;
    public final long proxyTimeout;
    /** The threads that read the PROXY-protocol headers; 0 for the connections' pool. */
    public final int poolSize = 0;
    public final boolean secure;
    public final KeyStoreInfo keystore;
    public final Threading threading;
    /** Whether the TLS engine is told the client's address (for session resumption). */
    public final boolean forwardPeerAddress = false;
    /** Whether the TLS engine uses session tickets; null for its default. */
    public final Boolean sslProtocol = null;
    public final boolean wantClientAuth = false;
    public final boolean needClientAuth = false;

    /**
     * Reads the settings {@code server.<number>.*} of the main configuration.
     */
    public ServerConfig(int number) {
        String prefix = "server." + number + ".";
        name = setting(prefix + "name", "server " + number);
        host = setting(prefix + "listening_interface", null);
        port = Integer.parseInt(setting(prefix + "port", null));
        address = host == null ? new InetSocketAddress(port) : new InetSocketAddress(host, port);
        backlog = Integer.parseInt(setting(prefix + "backlog", "0"));
        maxConnections = Integer.parseInt(setting(prefix + "max_connections", "0"));
        proxyProtocol = "Y".equalsIgnoreCase(setting(prefix + "proxy_protocol", "N"));
        proxyTimeout = Long.parseLong(setting(prefix + "proxy_protocol_timeout_millis", "1000"));
        secure = "Y".equalsIgnoreCase(setting(prefix + "tls", "N"));
        keystore = !secure ? null : new KeyStoreInfo(setting(prefix + "keystore.type", "JKS"),
                ConfigUtils.getConfigFile(prefix + "keystore.file", "keystore"), null,
                setting(prefix + "keystore.password", null), null);
        threading = new Threading(setting(prefix + "tls_pool", null));
    }

    private static String setting(String key, String defaultValue) {
        String value = Configuration.getSetting(key);
        return value != null ? value : defaultValue;
    }

    /**
     * @return the listeners that the main configuration names: server.1, server.2, ... up to the first
     *         number without a port
     */
    public static List<ServerConfig> configured() {
        List<ServerConfig> listeners = new ArrayList<>();
        for (int n = 1; Configuration.getSetting("server." + n + ".port") != null; n++) {
            listeners.add(new ServerConfig(n));
        }
        return listeners;
    }

    /**
     * @return whether the listener's TLS work runs on the pool shared with the server's other work
     */
    public boolean usesSharedPool() {
        return threading.sharedPool;
    }
}
