/*
 * Opens a single request/reply socket connection to a remote metadata process and runs the remote
 * initialization over it. init calls startStreams and, if that throws, stops the streams with a
 * public failure reason. startStreams checks the port parameters and builds the remote init
 * parameters. It then passes a Validator callback to SocketTransport, which builds a RequestSender
 * for each incoming stream pair, handles the credential exchange and publishes the sender only
 * when it wins the commit token. Once connected, it runs the remote init handshake, then enables
 * UTF-8 strings, CLOSE-message support and remote message flow, in that order.
 */
package com.soldanor.adapters.proxy.metadata;

import com.soldanor.adapters.proxy.ConfigException;
import com.soldanor.adapters.proxy.ConnectionException;
import com.soldanor.adapters.proxy.ElaborationException;
import com.soldanor.adapters.proxy.GenericRemoteException;
import com.soldanor.adapters.proxy.InitException;
import com.soldanor.adapters.proxy.ProtocolException;
import com.soldanor.adapters.proxy.request_reply.ExceptionListener;
import com.soldanor.adapters.proxy.request_reply.MessageListener;
import com.soldanor.adapters.proxy.request_reply.Quittable;
import com.soldanor.adapters.proxy.request_reply.RequestSender;
import com.soldanor.adapters.proxy.request_reply.StatisticsListener;
import com.soldanor.adapters.proxy.transport.SocketTransport;
import com.soldanor.adapters.proxy.transport.Transport;
import com.soldanor.interfaces.metadata.MetadataProviderException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

/**
 * The Metadata Adapter provided to Soldanor Server, whose actual logic lives on a remote location.
 * <BR> Since the actual Metadata Adapter logic will be provided at a remote location -
 * with which this adapter will connect through sockets layer only -
 * the initialization and configuration of the remote Metadata Adapter must be provided through specific parameters 
 * in the Metadata Adapter configuration. 
 */
public class NetworkedMetadataProvider extends RemoteMetadataProvider {

    /**
     * Passed unchanged to every RequestSender built in validateRR; it is null when the object is
     * built through a constructor that takes no listener.
     */
    private final StatisticsListener statisticsListener;

    /**
     * Delegates with a null logger suffix, so the statistics listener is also null.
     */
    public NetworkedMetadataProvider() {
        this(null);
    }

    /**
     * Intended for use only by subclasses in order to provide a different logger suffix.
     * 
     * @param loggerSuffix
     *            A suffix which will be added to the proxy
     *            adapter name in order to obtain the logger category name.
     */
    protected NetworkedMetadataProvider(String loggerSuffix) {
        super(loggerSuffix);
        this.statisticsListener = null;
    }

    /**
     * Same as the suffix-only constructor, but the given listener is handed to each RequestSender
     * created on connection.
     */
    protected NetworkedMetadataProvider(String loggerSuffix, StatisticsListener statisticsListener) {
    	super(loggerSuffix);
     	this.statisticsListener = statisticsListener;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void init(Map params, File configDir) throws MetadataProviderException {
        _log.info("Proxy Metadata Adapter starting");
        // The base initialization runs before any transport exists, so if it throws, there is
        // nothing to stop and the try/finally below is never entered.
        super.init(params, configDir);

        // done becomes true only when startStreams returns normally, so the finally block calls
        // stopStreams on every exception path, using the publicFailReason set by the matching
        // catch.
        boolean done = false;
        String publicFailReason = null;

        try {
            startStreams(params, configDir, null);
            done = true;
        } catch (ConnectionException e) {
            publicFailReason = "connection failed";
            // The full message is used here, so the wrapped cause is kept in the text of the
            // rethrown exception.
            throw new MetadataProviderException(e.getFullMessage());
        } catch (InitException e) {
            publicFailReason = e.getPublicReason();
            throw new MetadataProviderException(e.getMessage());
        } catch (MetadataProviderException e) {
            publicFailReason = "MetadataProviderException on init";
            throw e;
        } catch (RuntimeException | Error t) {
            publicFailReason = "connection error";
            throw t;
        } finally {
            if (!done) {
                stopStreams(publicFailReason);
            }
        }

        // maxVersion is the protocol version also sent to the remote side as ARI.version when that
        // parameter is supported.
        _log.info("Proxy Metadata Adapter started with protocol version " + maxVersion);
    }

    /**
     * Runs only the base initialization, opening no connection and calling no remote init.
     */
    protected void initEmpty(Map params, File configDir) throws MetadataProviderException {
        super.init(params, configDir);
    }

    /**
     * Delegates to the shared protocol object, whose UTF-8 support is switched on in startStreams
     * after the first init.
     */
    protected void reset() {
        metadataProviderProtocol.reset();
    }

    /**
     * suffix is prepended to the per-connection id to form the RequestSender suffix. A null suffix
     * is treated as empty.
     */
    public void startStreams(Map params, File configDir, String suffix)
            throws MetadataProviderException, ConnectionException, InitException {

        Transport transport = null;
        Map remoteParams;
        try {
            // Read the listening port...
            String reqReplyPort = (String) params.get("request_reply_port");
            if (reqReplyPort == null || reqReplyPort.length() == 0) {
                throw new IllegalArgumentException(
                        "Invalid param 'request_reply_port': a request/reply listening port must be specified");
            }
            int rrPort = Integer.parseInt(reqReplyPort);
            if (rrPort < 0) {
                throw new IllegalArgumentException("Invalid negative param 'request_reply_port'");
            }

            // Only the request/reply channel is used here, so any non-empty notify_port is a
            // configuration error rather than something to ignore.
            String notifyPort = (String) params.get("notify_port");
            if (notifyPort != null && notifyPort.length() != 0) {
                throw new IllegalArgumentException(
                        "Invalid configuration: param 'notify_port' cannot be used for Metadata Adapters");
            }

            // May throw ConfigException, which the catch below turns into
            // ConnectionException(true, message).
            remoteParams = extractRemoteParams(params);

            transport = new SocketTransport(_name);
            // -1 is passed as the notify port, so validateN is not expected to run. Each accepted
            // stream pair goes through validateRR.
            transport.connect(rrPort, -1, params, configDir, new Transport.Validator() {

                public Quittable validateRR(final String id,
                        InetAddress remoteAddress,
                        OutputStream requestStream,
                        InputStream replyStream,
                        Semaphore commitToken)
                        throws ConnectionException, InitException, ProtocolException {

                    // For example, suffix "x" with id "2" gives "x-2", and a null suffix with id
                    // "2" gives "-2".
                    final String mySuffix = (suffix != null ? suffix : "") + "-" + id;

                    // A new listener is made for each connection. It becomes global only through
                    // setGlobal, after this connection wins the commit token.
                    ExceptionListener localExceptionListener = createExceptionListener();

                    final String CONTEXT;
                    RequestSender requestSender;
                    // When remote metadata messages are supported, requests that arrive on the
                    // replies stream go to a RepliesChannelRemoteRequestsListener. Otherwise no
                    // handler is given, and CONTEXT only changes the log text.
                    if (supportRemoteMetadataMessages) {
                        CONTEXT = "requests/replies channel on " + _name;
                        MessageListener remoteMsgHandler = new RepliesChannelRemoteRequestsListener();

                        requestSender = new RequestSender(_name, mySuffix,
                                requestStream, replyStream,
                                remoteMsgHandler, _timeout,
                                localExceptionListener,
                                _keepAliveTimeout,
                                statisticsListener);
                    } else {
                        CONTEXT = "simple requests/replies channel on " + _name;

                        requestSender = new RequestSender(_name, mySuffix,
                                requestStream, replyStream,
                                null, _timeout,
                                localExceptionListener,
                                _keepAliveTimeout,
                                statisticsListener);
                    }

                    requestSender.supportRemoteCredentials(supportRemoteCredentials);
                    // Credentials are enforced only when some are configured. In that case this
                    // thread blocks until the remote side has sent and passed them.
                    boolean enforceCredentials = configuredCredentials != null;

                    boolean done = false;
                    String failPublicReason = null;
                    try {

                        String authenticatedUser = null;

                        // The future is created before requestSender.start(), so it is already in
                        // place when the sender starts reading the reply stream.
                        CompletableFuture<Map<String,String>> futureCredentials =
                            getReplyCredentialsHandler(requestSender, enforceCredentials);

                        requestSender.start();

                        if (enforceCredentials) {
                            Map<String,String> remoteCredentials;
                            try {
                                // Blocks until the remote credentials message is handled. An
                                // interrupt is reported as a ConnectionException.
                                remoteCredentials = futureCredentials.get();
                            } catch (InterruptedException e) {
                                throw new ConnectionException(true, "Interrupted while trying to authenticate the Remote Server on " + CONTEXT);
                            } catch (ExecutionException e) {
                                // The ExecutionException is unwrapped so that ConnectionException
                                // and ProtocolException keep their own types, and the cause is
                                // kept.
                                if (e.getCause() instanceof ConnectionException) {
                                    throw new ConnectionException("Exception caught while trying to authenticate the Remote Server on " + CONTEXT, e.getCause());
                                } else if (e.getCause() instanceof ProtocolException) {
                                    throw new ProtocolException("Exception caught while trying to authenticate the Remote Server on " + CONTEXT, e.getCause());
                                } else {
                                    assert false;
                                    throw new ConnectionException("Exception caught while trying to authenticate the Remote Server on " + CONTEXT, e.getCause());
                                }
                            }

                            // A null result means no credentials were found at the start of the
                            // channel, which is treated as a protocol violation.
                            if (remoteCredentials == null) {
                                throw new ProtocolException("Credentials expected at the beginning of " + CONTEXT);
                                }

                            boolean supportCloseMessageOnStartup;
                            identifyRemoteSDK(remoteCredentials, CONTEXT);
                            // This CLOSE support applies only during startup. startStreams later
                            // replaces it with the configured supportCloseMessage.
                            supportCloseMessageOnStartup = getAuthOutcomeSupport(remoteCredentials, CONTEXT);
                            requestSender.supportCloseMessage(supportCloseMessageOnStartup);
                            try {
                                // The InitException is rethrown with this channel's context in its
                                // message, while its public reason is kept for the quit below.
                                authenticatedUser = acceptRemoteCredentials(remoteCredentials, CONTEXT);
                            } catch (InitException ie) {
                                throw new InitException(ie.getPublicReason(), "Proxy Adapter initialization error on " + CONTEXT + ": " + ie.getMessage());
                            }

                        } else {
                            // Without enforcement nothing waits here. Identification and
                            // close-message setup run later, when the credentials arrive. Any
                            // failure is only logged, because exceptionally maps it to null.
                            futureCredentials =
                                futureCredentials.thenApply((remoteCredentials -> {
                                    boolean supportCloseMessageOnStartup;
                                    identifyRemoteSDK(remoteCredentials, CONTEXT);
                                    ignoreRemoteCredentials(remoteCredentials, CONTEXT);
                                    supportCloseMessageOnStartup = getAuthOutcomeSupport(remoteCredentials, CONTEXT);
                                    requestSender.supportCloseMessage(supportCloseMessageOnStartup);
                                    return remoteCredentials;
                                }));
                            futureCredentials =
                                futureCredentials.exceptionally((thr -> {
                                    logAsyncError(thr, "Exception caught in the initialization phase on " + CONTEXT);
                                    return null;
                                }));
                        }

                        // done is set before the token is tried, so a sender that loses the token
                        // is quit with "takeover" rather than by the finally block.
                        done = true;

                        // Only the connection that acquires the token publishes its sender,
                        // address and user into the shared fields. Others quit and return null.
                        if (commitToken.tryAcquire()) {
                            _requestSender = requestSender;
                            _rrRemoteAddress = remoteAddress;
                            _rrAuthenticatedUser = authenticatedUser;
                            localExceptionListener.setGlobal();
                            return requestSender;
                        } else {
                            requestSender.quit("takeover");
                            return null;
                        }
                    } catch (InitException ie) {
                        // Only InitException carries a public reason. Any other failure quits the
                        // sender with a null reason.
                        failPublicReason = ie.getPublicReason();
                        throw ie;
                    } finally {
                        if (!done) {
                            requestSender.quit(failPublicReason);
                        }
                    }
                }

                // Always closes the stream and throws, because a notify channel is never valid for
                // this adapter.
                public Quittable validateN(String id,
                        InetAddress remoteAddress,
                        InputStream notifyStream,
                        Semaphore commitToken)
                        throws ConnectionException {

                    assert false;   // it will never be called

                    try {
                        notifyStream.close();
                    } catch (IOException closeIe) {
                        // ignore
                    }

                    throw new ConnectionException(false, "Metadata adapter configuration error");
                }
            });

        } catch (IOException | GeneralSecurityException e) {
            // I/O and security failures from the transport become non-retriable
            // ConnectionExceptions, with the original message appended.
            _log.error("Exception caught while trying to connect on " + _name, e);
            throw new ConnectionException(false, "Exception caught while trying to connect: " + e.getMessage());
        } catch (ConnectionException e) {
            e.logError(_log, "Exception caught while trying to connect on " + _name);
            throw new ConnectionException("Exception caught while trying to connect", e);
        } catch (ConfigException e) {
            _log.error("Proxy Adapter configuration error on " + _name + ": " + e.getMessage());
            throw new ConnectionException(true, e.getMessage());
        } catch (RuntimeException | Error t) {
            _log.error("Unexpected problem while trying to connect on " + _name, t);
            throw t;
        }

        assert _requestSender != null;

        // The committed sender can already be closed by now, for example if the remote side
        // dropped the connection. Going on would send the init request over a dead channel.
        if (_requestSender.isClosed()) {
            throw new MetadataProviderException("Unexpected problem while trying to connect on " + _name);
        }

        // Now perform the initialization towards the Remote Server
        try {
            // Sends the parameters built by extractRemoteParams over the committed sender. The
            // attributes returned by the remote side are then checked by acceptRemoteAdapter.
            Map<String, String> remoteAttributes = remoteInit(remoteParams, _requestSender);

            acceptRemoteAdapter(remoteAttributes);
        } catch (ProtocolException e) {
            e.logError(_log, "Proxy Adapter initialization error on " + _name + ": " + e.getFullMessage());
            // Malformed remote traffic during init is reported with the public reason "syntax
            // error", and the full message is kept as detail.
            throw new InitException("syntax error", e.getFullMessage());
        } catch (InitException e) {
            _log.error("Proxy Adapter initialization error on " + _name + ": " + e.getMessage());
            throw new InitException(e.getPublicReason(), e.getMessage());
        } catch (MetadataProviderException e) {
            _log.error("Exception caught while trying to initialize the Remote Server on " + _name + ": " + e.getMessage());
            throw e;
        } catch (GenericRemoteException e) {
            e.logError(_log, "Exception caught while trying to initialize the Remote Server on " + _name);
            throw new InitException("exception on init", e.getFullMessage());
        } catch (ElaborationException | ConnectionException e) {
            e.logError(_log, "Exception caught while trying to initialize the Remote Server on " + _name);
            throw new InitException("initialization failed", e.getFullMessage());
        } catch (RuntimeException | Error t) {
            _log.error("Unexpected problem in Proxy Adapter initialization on " + _name, t);
            throw t;
        }

        // after the first initialization, the Remote Metadata Provider will
        // support Strings with UTF-8 chars, if so declared.
        if (supportUTF8StringsAfterInit) {
            // UTF-8 strings are enabled only after a successful init, so the init exchange itself
            // runs without them.
            metadataProviderProtocol.enableUTF8Strings();
        }

        // from now on, apply the configured support for CLOSE messages
        _requestSender.supportCloseMessage(supportCloseMessage);
        // enable messages received from Remote Server to flow.
        _requestSender.startAcceptingRemoteMessages();
    }

    @Override
    protected Map extractRemoteParams(Map params) throws ConfigException {
        // Starts from the parameters the base class extracts and adds more entries to that same
        // map.
        Map remoteParams = super.extractRemoteParams(params);

        // Both ids are copied as found in params, so either value is null if it is absent.
        remoteParams.put("adapters_conf.id",    params.get("adapters_conf.id"));
        remoteParams.put("server.instance_id",  params.get("server.instance_id"));

        // Feed in init params the protocol version of the
        // Adapter Remoting Infrastructure (ARI)
        if (supportVersionParam)
            remoteParams.put("ARI.version",  maxVersion);

        // The hint is added only when the protocol supports it and a value has been set.
        // ARI.version above likewise depends only on supportVersionParam.
        if (supportKeepaliveHintParam && keepAliveHint != null) {
            remoteParams.put("keepalive_hint.millis", keepAliveHint);
        }

        return remoteParams;
    }

}
