/*
 * Turns an adapter's parameters into factories for its outgoing and listening sockets, plain or
 * TLS. TLS listening sockets come from a TlsServerContext, shared through a static map keyed by
 * the configuration folder and every "tls." parameter. The context reads its settings and builds
 * an SSLContext with the protocols and cipher suites the JVM allows. For a keystore file it also
 * starts a watcher that rebuilds these on change and then runs, once each, the invalidation
 * listeners added by the factories, so their owners can reopen sockets.
 */
package com.soldanor.adapters.proxy.transport;

import com.soldanor.adapters.proxy.ConfigException;
import com.soldanor.utils.tls.ConfigHelper;
import com.soldanor.utils.tls.GenericLogger;
import com.soldanor.utils.tls.MyKeystoreWatcher;
import com.soldanor.utils.tls.SSLServerSocketHelper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.slf4j.Logger;

/**
 * Builds the socket factories of the transport from the adapter configuration.
 * With TLS, the listening sockets use the keystore of the "tls.keystore.*" parameters and the
 * protocol and cipher suite choices of the "tls.*" parameters; outgoing sockets check the
 * counterpart against the JVM's default truststore.
 */
public class SocketConfigurator {

    /**
     * The TLS side of the listening sockets, one for each set of "tls" parameters, so that each
     * keystore is watched by one thread however many times the adapters connect.
     */
    private static final Map<String,TlsServerContext> tlsServerContexts = new HashMap<>();

    public static SimpleClientSocketFactory getClientFactory(String context, boolean tls, Map<String,String> params, File configDir, Logger log)
            throws IOException, GeneralSecurityException, ConfigException {
        if (tls) {
            SSLContext sslContext = SSLServerSocketHelper.createSSLContext(null, null, null, false, toGenericLogger(log));
            // The method reference evaluates getSocketFactory() once, so every socket from this
            // factory comes from the one SSLContext built by this call; each call of
            // getClientFactory builds a new one.
            return sslContext.getSocketFactory()::createSocket;
        }
        return new SimpleClientSocketFactory() {
            public Socket createSocket(String host, int port) throws IOException {
                return new Socket(host, port);
            }
        };
    }

    /**
     * The listening sockets are bound to the address of the "interface" parameter, when given,
     * else to all local addresses.
     */
    public static SimpleServerSocketFactory getServerFactory(String context, boolean tls, Map<String,String> params, File configDir, Logger log)
            throws IOException, GeneralSecurityException, ConfigException {
        String iface = params.get(SocketTransport.PARAM_INTERFACE);
        // An empty value counts as absent. A host name is resolved here, once, so an unknown name
        // fails the factory's creation with an IOException.
        final InetAddress bindAddress = (iface != null && iface.length() > 0) ? InetAddress.getByName(iface) : null;
        if (bindAddress != null) {
            log.info("Listening sockets for " + context + " bound to " + bindAddress);
        }
        if (tls) {
            // Every factory built with the same folder and TLS parameters gets the same context,
            // and so the same keystore and watcher.
            final TlsServerContext tlsContext = getTlsServerContext(context, params, configDir, log);
            return new SimpleServerSocketFactory() {
                public ServerSocket createServerSocket(int port) throws IOException {
                    return tlsContext.createServerSocket(port, bindAddress);
                }

                public void addInvalidationListener(Runnable listener) {
                    // The list belongs to the shared context, so a keystore reload notifies the
                    // owners of every factory built on it.
                    tlsContext.listeners.add(listener);
                }
            };
        }
        return new SimpleServerSocketFactory() {
            public ServerSocket createServerSocket(int port) throws IOException {
                // A backlog of 0 lets the JDK choose its default queue length.
                return new ServerSocket(port, 0, bindAddress);
            }

            public void addInvalidationListener(Runnable listener) {
                // plain listening sockets depend on no keystore, so they never become invalid
            }
        };
    }

    private static TlsServerContext getTlsServerContext(String context, Map<String,String> params, File configDir, Logger log)
            throws IOException, GeneralSecurityException, ConfigException {
        // Sorted so that the key below does not depend on the iteration order of the caller's map.
        // Parameters outside "tls." are left out, so adapters that differ only in those share one
        // context.
        Map<String,String> tlsParams = new TreeMap<>();
        for (Map.Entry<String,String> param : params.entrySet()) {
            if (param.getKey().startsWith("tls.")) {
                tlsParams.put(param.getKey(), param.getValue());
            }
        }
        // For example, folder "conf" and the single parameter tls.keystore.type=JKS give the key
        // "conf {tls.keystore.type=JKS}".
        String key = configDir + " " + tlsParams;
        // Lookup and creation happen under one lock, so two adapters starting together cannot both
        // build a context and a watcher for the same key. A constructor that throws stores
        // nothing, and the next call tries again.
        synchronized (tlsServerContexts) {
            TlsServerContext tlsContext = tlsServerContexts.get(key);
            if (tlsContext == null) {
                // The context name of the first caller is the one logged for every later adapter
                // that shares this context.
                tlsContext = new TlsServerContext(context, new ParamsConfigHelper(params, "tls", configDir), log);
                tlsServerContexts.put(key, tlsContext);
            }
            return tlsContext;
        }
    }

    private static class TlsServerContext {

        private final String context;
        private final Logger log;
        private final GenericLogger logger;
        private final SSLServerSocketHelper.KeyStoreInfo keyStore;
        private final String[] desiredProtocols;
        private final Pattern[] undesiredProtocols;
        private final String[] desiredSuites;
        private final Pattern[] undesiredSuites;

        /**
         * Copy-on-write, so the watcher can iterate and remove while factories add listeners from
         * other threads; the iteration works on a snapshot.
         */
        private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

        /**
         * These three fields are replaced together by load() under this object's lock and read
         * under the same lock in createServerSocket.
         */
        private SSLContext sslContext;
        private String[] protocols;
        private String[] suites;

        TlsServerContext(String context, ConfigHelper config, Logger log) throws IOException, GeneralSecurityException, ConfigException {
            this.context = context;
            this.log = log;
            this.logger = toGenericLogger(log);
            try {
                keyStore = SSLServerSocketHelper.readKeyStoreConfiguration(config.getSub("keystore"), "keystore");
                desiredProtocols = SSLServerSocketHelper.getProtocolSettings(config);
                // an explicit list takes priority over removal patterns
                undesiredProtocols = desiredProtocols == null ? SSLServerSocketHelper.getBadProtSettings(config) : null;
                desiredSuites = SSLServerSocketHelper.getCipherSettings(config);
                undesiredSuites = desiredSuites == null ? SSLServerSocketHelper.getBadCipherSettings(config) : null;
            } catch (ConfigHelper.MissingTagException | ConfigHelper.WrongTagException e) {
                // Both tag exceptions become a ConfigException that names the adapter context.
                throw new ConfigException("TLS configuration error for " + context + ": " + e.getMessage());
            }
            // Loaded at once, so a keystore that cannot be read fails the constructor, and with it
            // getTlsServerContext, before any socket is made.
            load();

            // a PKCS11 keystore has no file to watch
            if (keyStore.getFile() != null) {
                new MyKeystoreWatcher(context, logger) {
                    public boolean onChanged() {
                        try {
                            // On failure the fields still hold the last good context, because
                            // load() assigns them only at its end, and no listener runs.
                            load();
                        } catch (IOException | GeneralSecurityException | RuntimeException e) {
                            log.warn("Keystore " + keyStore.getPath() + " for " + TlsServerContext.this.context + " could not be reloaded", e);
                            return false;
                        }
                        log.info("Keystore " + keyStore.getPath() + " reloaded for " + TlsServerContext.this.context);
                        // the listening sockets created so far use the former keystore
                        for (Runnable listener : listeners) {
                            // Each listener is removed before it runs, so it fires for one reload
                            // only and must be added again to hear a later one.
                            listeners.remove(listener);
                            listener.run();
                        }
                        return true;
                    }
                }.start(keyStore, 0);
            }
        }

        private void load() throws IOException, GeneralSecurityException {
            SSLContext newContext = SSLServerSocketHelper.createSSLContext(keyStore, null, null, true, logger);
            // An unbound socket, made only to ask which protocols and suites this context
            // supports, and closed when the block ends.
            try (SSLServerSocket test = (SSLServerSocket) newContext.getServerSocketFactory().createServerSocket()) {
                SSLServerSocketHelper.HandshakeManager manager = SSLServerSocketHelper.getBasicHandshakeManager(test);
                String[] newProtocols = SSLServerSocketHelper.determineProtocols(desiredProtocols, undesiredProtocols, manager, context, logger, logger);
                String[] newSuites = SSLServerSocketHelper.determineCipherSuites(desiredSuites, false, undesiredSuites, manager, context, logger, logger);
                // The three fields change together, so createServerSocket, which holds the same
                // lock, never pairs a new context with the old protocol or suite lists.
                synchronized (this) {
                    sslContext = newContext;
                    protocols = newProtocols;
                    suites = newSuites;
                }
            }
        }

        synchronized ServerSocket createServerSocket(int port, InetAddress bindAddress) throws IOException {
            SSLServerSocket socket = (SSLServerSocket) sslContext.getServerSocketFactory().createServerSocket(port, 0, bindAddress);
            // A null list leaves the socket's own defaults in place.
            if (protocols != null) {
                socket.setEnabledProtocols(protocols);
            }
            if (suites != null) {
                socket.setEnabledCipherSuites(suites);
            }
            return socket;
        }
    }

    private static GenericLogger toGenericLogger(final Logger log) {
        return new GenericLogger() {
            public boolean isDebugEnabled() {
                return log.isDebugEnabled();
            }

            public void debug(String message) {
                log.debug(message);
            }

            public void debug(String message, Throwable t) {
                log.debug(message, t);
            }

            public void info(String message) {
                log.info(message);
            }

            public void warn(String message) {
                log.warn(message);
            }
        };
    }
}
