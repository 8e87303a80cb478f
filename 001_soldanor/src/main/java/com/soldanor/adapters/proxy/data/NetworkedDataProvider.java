/*
 * Connects a proxy data adapter to a remote server over sockets and runs the startup handshake.
 * startStreams parses the request/reply port and an optional notify port, then hands a Validator
 * to the transport. validateRR and validateN authenticate each incoming connection, and the first
 * one to win the commit token becomes the shared _requestSender or _notifyReceiver. Once the
 * channels are set, startStreams checks them, sends the init parameters built by
 * extractRemoteParams, and only then lets the channels accept remote messages. Instance identities
 * from the two channels are reconciled through acceptRemoteServerInstanceIdentity under
 * rsiiMonitor, and stopStreams closes both channels.
 */
package com.soldanor.adapters.proxy.data;

import com.soldanor.adapters.proxy.ConfigException;
import com.soldanor.adapters.proxy.ConnectionException;
import com.soldanor.adapters.proxy.ElaborationException;
import com.soldanor.adapters.proxy.GenericRemoteException;
import com.soldanor.adapters.proxy.InitException;
import com.soldanor.adapters.proxy.ProtocolException;
import com.soldanor.adapters.proxy.request_reply.ExceptionListener;
import com.soldanor.adapters.proxy.request_reply.MessageListener;
import com.soldanor.adapters.proxy.request_reply.MessageReceiver;
import com.soldanor.adapters.proxy.request_reply.Quittable;
import com.soldanor.adapters.proxy.request_reply.RequestSender;
import com.soldanor.adapters.proxy.request_reply.StatisticsListener;
import com.soldanor.adapters.proxy.transport.SocketTransport;
import com.soldanor.adapters.proxy.transport.Transport;
import com.soldanor.interfaces.data.DataProviderException;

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
 * The state of the separate notifications channel is declared here; the request/reply channel
 * state (_requestSender, _rrRemoteAddress, _rrAuthenticatedUser) comes from RemoteDataProvider.
 */
public class NetworkedDataProvider extends RemoteDataProvider
{
    /**
     * Receiver for the separate notifications channel. It stays null when notify_port is not set,
     * because notifications then travel on the request/reply channel. It is volatile because
     * validateN assigns it and startStreams and stopStreams read it afterwards.
     */
    private volatile MessageReceiver _notifyReceiver;

    private volatile InetAddress _notifRemoteAddress;
    /**
     * Set from acceptRemoteCredentials only when credentials are enforced. After connecting it is
     * compared with _rrAuthenticatedUser, and a mismatch only logs a warning.
     */
    private volatile String _notifAuthenticatedUser; //can be null

    /**
     * Guards the read-then-record of the instance identity, so that two channels whose checks
     * complete on different threads cannot both record a value.
     */
    private final Object rsiiMonitor = new Object();
    /**
     * Identity confirmed by the first committed channel. Null means none is confirmed yet; an
     * empty string means a channel was confirmed without sending an identity.
     */
    private volatile String _optionalRemoteServerInstanceIdentity = null;

    public NetworkedDataProvider()
    {
        super(null);
    }

    /*
    inits both internal params and streams by calling startStreams(...)
     */
    @Override
    public void init(Map params, File configDir) throws com.soldanor.interfaces.data.DataProviderException
    {
        _log.info("Proxy Data Adapter starting");
        super.init(params, configDir);
        // done stays false on any exit by exception, so the finally block tears down whatever
        // startStreams had opened, using the public reason set by the matching catch.
        boolean done = false;
        String publicFailReason = null;
        try {
            // Passing a null suffix and no statistics listener means log names get only the
            // connection id appended.
            startStreams(params, configDir, null, null);
            done = true;
        } catch (ConnectionException e) {
            publicFailReason = "connection failed";
            throw new DataProviderException(e.getFullMessage());
        } catch (InitException e) {
            publicFailReason = e.getPublicReason();
            throw new DataProviderException(e.getMessage());
        } catch (DataProviderException e) {
            publicFailReason = "DataProviderException on init";
            throw e;
        } catch (RuntimeException | Error t) {
            publicFailReason = "connection error";
            throw t;
        } finally {
            if (!done) {
                stopStreams(publicFailReason);
            }
        }
        _log.info("Proxy Data Adapter started with protocol version " + this.maxVersion);
    }

    /**
     * Runs only the base initialization and never calls startStreams, so no connection is opened
     * here.
     */
    public void initEmpty(Map params, File configDir) throws com.soldanor.interfaces.data.DataProviderException {
        super.init(params, configDir);
    }


    /**
     * Thread blocked in transport.connect, published so that interruptConnection can wake it from
     * another thread. It is null outside the connect phase of startStreams.
     */
    private volatile Thread connectingThread = null;

    public void interruptConnection() {
        // Read once into a local, so a concurrent reset to null between the check and interrupt()
        // cannot cause a NullPointerException.
        Thread connThread = connectingThread;
        if (connThread != null)
        {
            connThread.interrupt();
        }
    }


    public void startStreams(Map params, File configDir, final String suffix, final StatisticsListener statisticsListener) throws DataProviderException, ConnectionException, InitException {
        Transport transport = null;

        boolean useSeparateNotifyPort;
        Map remoteParams;

        try
        {
            String reqReplyPort = (String)params.get("request_reply_port");
            // A missing or empty request/reply port is rejected. For a non-numeric value,
            // Integer.parseInt throws NumberFormatException, which reaches the RuntimeException
            // catch below and is logged and rethrown.
            if (reqReplyPort == null || reqReplyPort.length() == 0)
            {
                throw new IllegalArgumentException("Invalid param 'request_reply_port': a request/reply listening port must be specified");
            }
            int rrPort;
            rrPort = Integer.parseInt(reqReplyPort);

            if (rrPort < 0)
            {
                throw new IllegalArgumentException("Invalid negative param 'request_reply_port'");
            }

            String notifyPort = (String)params.get("notify_port");
            int notifPort;
            // An empty or absent notify_port yields -1, meaning one socket carries requests,
            // replies and notifications. For example, request_reply_port "6661" with notify_port
            // "6662" gives two channels, while notify_port "6661" is rejected because both
            // channels would share the port.
            if (notifyPort == null || notifyPort.length() == 0)
            {
                notifPort = -1;
            }
            else
            {
                notifPort = Integer.parseInt(notifyPort);
                if (notifPort < 0)
                {
                    throw new IllegalArgumentException("Invalid negative param 'notify_port'");
                }
                if (notifPort == rrPort)
                {
                    throw new IllegalArgumentException("Invalid value for param 'notify_port'");
                }
            }


            useSeparateNotifyPort = (notifPort != -1);


            // Built before connecting, so a ConfigException surfaces before any connection attempt
            // is made.
            remoteParams = extractRemoteParams(params);

            transport = new SocketTransport(this._name);
            // Recorded just before the blocking connect so interruptConnection targets this
            // thread; the finally block clears it.
            connectingThread = Thread.currentThread();


            // After connect returns, the code below expects the Validator callbacks to have set
            // _requestSender, and also _notifyReceiver when a notify port is used.
            transport.connect(rrPort,
                              notifPort,
                              params,
                              configDir,
                    new Transport.Validator() {

                        // Wraps one incoming request/reply connection in a RequestSender and
                        // authenticates it. If it wins commitToken, it is committed as
                        // _requestSender; if another connection already won, it is quit and null
                        // is returned. On any failure before that point, the sender is quit.
                        @Override
                        public Quittable validateRR(final String id, InetAddress remoteAddress, OutputStream requestStream, InputStream replyStream, Semaphore commitToken) throws ConnectionException, InitException, ProtocolException {

                            // Distinguishes log names per connection. For example, suffix null
                            // with id "3" gives "-3", and suffix "A" gives "A-3".
                            final String mySuffix = (suffix != null ? suffix : "") + "-" + id;

                            final String CONTEXT;
                            final ExceptionListener localExceptionListener = createExceptionListener();

                            final RequestSender requestSender;

                            // With a separate notify port, the sender gets no notification
                            // listener, so this channel carries only replies. Otherwise,
                            // notifications arriving here go to a NotificationsSubchannelListener.
                            if (useSeparateNotifyPort) {
                                CONTEXT = "requests/pure-replies channel on " + _name;
                                requestSender = new RequestSender(_name, mySuffix, requestStream, replyStream, null, _timeout, localExceptionListener, _keepAliveTimeout, statisticsListener);
                            } else {
                                CONTEXT = "requests/replies channel on " + _name;
                                final MessageListener localNotifyListener = new NotificationsSubchannelListener();
                                requestSender = new RequestSender(_name, mySuffix, requestStream, replyStream, localNotifyListener, _timeout, localExceptionListener, _keepAliveTimeout, statisticsListener);
                            }


                            requestSender.supportRemoteCredentials(supportRemoteCredentials);

                            boolean done = false;
                            String failPublicReason = null;
                            try {
                                String authenticatedUser = null;

                                CompletableFuture<Map<String,String>> futureCredentials;

                                final boolean enforceCredentials = (configuredCredentials != null);

                                // The future holds the credentials map sent by the remote side at
                                // the start of the channel. Its value may be null, which the
                                // enforced branch rejects as a protocol error.
                                futureCredentials = getReplyCredentialsHandler(requestSender, enforceCredentials);

                                requestSender.start();

                                // With configured credentials, the handshake is synchronous: this
                                // thread waits for the remote credentials and rejects the
                                // connection before commit if they are missing or refused.
                                if (enforceCredentials) {

                                    Map<String,String> remoteCredentials = null;
                                    try {
                                        // If the future failed, its cause is unwrapped.
                                        // ConnectionException and ProtocolException causes keep
                                        // their type, and any other cause is reported as a
                                        // ConnectionException.
                                        remoteCredentials = futureCredentials.get();
                                    } catch (InterruptedException e) {

                                        throw new ConnectionException(true, "Interrupted while trying to authenticate the Remote Server on " + CONTEXT);

                                    } catch (ExecutionException e) {
                                        //the CompletableFuture completed with an exception

                                        if (e.getCause() instanceof ConnectionException) {
                                            throw new ConnectionException("Exception caught while trying to authenticate the Remote Server on " + CONTEXT, e.getCause());
                                        }
                                        if (e.getCause() instanceof ProtocolException) {
                                            throw new ProtocolException("Exception caught while trying to authenticate the Remote Server on " + CONTEXT, e.getCause());
                                        }

                                        assert (false);
                                        throw new ConnectionException("Exception caught while trying to authenticate the Remote Server on " + CONTEXT, e.getCause());
                                    }


                                    if (remoteCredentials == null) {
                                        throw new ProtocolException("Credentials expected at the beginning of " + CONTEXT);
                                    }

                                    identifyRemoteSDK(remoteCredentials, CONTEXT);

                                    // This close-message setting lasts only through startup; after
                                    // remote init, startStreams replaces it with the configured
                                    // supportCloseMessage.
                                    final boolean supportCloseMessageOnStartup = getAuthOutcomeSupport(remoteCredentials, CONTEXT);
                                    requestSender.supportCloseMessage(supportCloseMessageOnStartup);

                                    try {
                                        authenticatedUser = acceptRemoteCredentials(remoteCredentials, CONTEXT);
                                    } catch (InitException e) {
                                        //quit() will be invoked in outer block
                                        throw (new InitException(e.getPublicReason(), "Proxy Adapter initialization error on " + CONTEXT + ": " + e.getMessage()));
                                    }


                                    // With separate channels, the identity is only checked here
                                    // (confirm is false). A mismatch with an identity already
                                    // confirmed by the notifications channel rejects this
                                    // connection before commit; recording happens only after
                                    // commit.
                                    if (useSeparateNotifyPort) {
                                        if (!acceptRemoteServerInstanceIdentity(remoteCredentials, CONTEXT, false)) {
                                            //quit() will be invoked in outer block
                                            throw (new InitException("identity refused", "Proxy Adapter initialization error on " + CONTEXT + ": Unexpected instance identity"));
                                        }
                                    }
                                } else {

                                    // Without configured credentials nothing is awaited. The
                                    // remote credentials are processed whenever they arrive, and
                                    // any failure is only logged by the next stage.
                                    futureCredentials = futureCredentials.thenApply((remoteCredentials) -> {

                                        identifyRemoteSDK(remoteCredentials, CONTEXT);

                                        ignoreRemoteCredentials(remoteCredentials, CONTEXT);

                                        final boolean supportCloseMessageOnStartup = getAuthOutcomeSupport(remoteCredentials, CONTEXT);
                                        requestSender.supportCloseMessage(supportCloseMessageOnStartup);

                                        return remoteCredentials;
                                    });

                                    //the next stage logs any failure of the previous stages and yields null instead
                                    futureCredentials = futureCredentials.exceptionally((Throwable thr) -> {
                                        logAsyncError(thr, "Exception caught in the initialization phase on " + CONTEXT);
                                        return null;
                                    });
                                }

                                // Set before the commit attempt. From here the sender is either
                                // committed or quit with "takeover", so the finally block must not
                                // quit it again.
                                done = true;

                                // Only the first connection to acquire the commit token becomes
                                // the shared sender; later ones quit with "takeover", and the
                                // validator returns null.
                                if (commitToken.tryAcquire()) {
                                    _requestSender = requestSender;
                                    _rrRemoteAddress = remoteAddress;
                                    _rrAuthenticatedUser = authenticatedUser;

                                    // Promoted to global only for the committed sender, never for
                                    // a connection that lost the token or failed.
                                    localExceptionListener.setGlobal();

                                    if (useSeparateNotifyPort) {
                                        // Confirms the identity once the credentials are known; in
                                        // the enforced case the future is already complete, so
                                        // this runs at once. A refusal goes through the exception
                                        // listener because the connection is already committed. A
                                        // null map left by the logging stage counts as an empty
                                        // identity.
                                        futureCredentials.thenAccept((remoteCredentials) -> {

                                            if (!acceptRemoteServerInstanceIdentity(remoteCredentials, CONTEXT, true)) {
                                                localExceptionListener.onException(requestSender, "identity refused", new ProtocolException("Unexpected instance identity on " + CONTEXT));
                                            }
                                        });
                                    }

                                    return requestSender;
                                } else {
                                    requestSender.quit("takeover");
                                    return null;
                                }
                            } catch (InitException e) {
                                // Keeps the InitException's public reason for the quit() in
                                // finally; other exceptions quit with a null reason.
                                failPublicReason = e.getPublicReason();
                                throw (e);
                            }
                            finally
                            {
                                if (! done) {
                                    requestSender.quit(failPublicReason);
                                }
                            }
                        }



                        // Counterpart of validateRR for the notifications socket. It wraps the
                        // socket in a MessageReceiver whose listener collects the remote
                        // credentials, authenticates them, and commits the receiver as
                        // _notifyReceiver if it wins commitToken.
                        @Override
                        public Quittable validateN(final String id, InetAddress remoteAddress, InputStream notifyStream, Semaphore commitToken) throws ConnectionException, InitException, ProtocolException
                        {
                            if (useSeparateNotifyPort) {

                                final String CONTEXT = "notifications channel on " + _name;

                                final String mySuffix = (suffix != null ? suffix : "") + "-" + id;

                                final boolean enforceCredentials = (configuredCredentials != null);

                                final AuthenticatingNotifyListener localNotifyListener = new NotificationsChannelListener(enforceCredentials);
                                final ExceptionListener localExceptionListener = createExceptionListener();

                                final MessageReceiver notifyReceiver = new MessageReceiver(_name, mySuffix, notifyStream, localNotifyListener, localExceptionListener, _keepAliveTimeout);

                                boolean done = false;
                                String failPublicReason = null;
                                try {
                                    String authenticatedUser = null;

                                    notifyReceiver.start();

                                    // This channel only receives, so the credentials are taken
                                    // from what the notify listener reads rather than from a reply
                                    // handler.
                                    CompletableFuture<Map<String,String>> futureCredentials = getNotifyCredentialsHandler(localNotifyListener, enforceCredentials);

                                    if (enforceCredentials) {

                                        Map<String,String> remoteCredentials = null;
                                        try {
                                            remoteCredentials = futureCredentials.get();
                                        } catch (InterruptedException e) {

                                            throw new ConnectionException(true, "Interrupted while waiting for credentials on " + CONTEXT);

                                        } catch (ExecutionException e) {
                                            //the CompletableFuture completed with an exception

                                            if (e.getCause() instanceof ConnectionException) {
                                                throw new ConnectionException("Exception caught while trying to authenticate the Remote Server on " + CONTEXT, e.getCause());
                                            }
                                            if (e.getCause() instanceof ProtocolException) {
                                                throw new ProtocolException("Exception caught while trying to authenticate the Remote Server on " + CONTEXT, e.getCause());
                                            }

                                            assert (false);
                                            throw new ConnectionException("Exception caught while trying to authenticate the Remote Server on " + CONTEXT, e.getCause());
                                        }


                                        if (remoteCredentials == null) {
                                            throw new ProtocolException("Credentials expected at the beginning of " + CONTEXT);
                                        }

                                        identifyRemoteSDK(remoteCredentials, CONTEXT);


                                        try {
                                            authenticatedUser = acceptRemoteCredentials(remoteCredentials, CONTEXT);
                                        } catch (InitException e) {
                                            //quit() will be invoked in outer block
                                            throw (new InitException(e.getPublicReason(), "Proxy Adapter initialization error on " + CONTEXT + ": " + e.getMessage()));
                                        }


                                        // Checked without confirming, so an identity already
                                        // confirmed by the request/reply channel must match. The
                                        // identity is recorded only after commit.
                                        if (!acceptRemoteServerInstanceIdentity(remoteCredentials, CONTEXT, false)) {
                                            //quit() will be invoked in outer block
                                            throw (new InitException("identity refused", "Proxy Adapter initialization error on " + CONTEXT + ": Unexpected instance identity"));
                                        }
                                    } else {

                                        futureCredentials = futureCredentials.thenApply((remoteCredentials) -> {

                                            identifyRemoteSDK(remoteCredentials, CONTEXT);

                                            ignoreRemoteCredentials(remoteCredentials, CONTEXT);

                                            return remoteCredentials;
                                        });

                                        //the next stage logs any failure of the previous stages and yields null instead
                                        futureCredentials = futureCredentials.exceptionally((Throwable thr) -> {
                                            logAsyncError(thr, "Exception caught in the initialization phase on " + CONTEXT);
                                            return null;
                                        });
                                    }

                                    done = true;

                                    if (commitToken.tryAcquire()) {
                                        _notifyReceiver = notifyReceiver;
                                        _notifRemoteAddress = remoteAddress;
                                        _notifAuthenticatedUser = authenticatedUser;

                                        localExceptionListener.setGlobal();

                                        // Unlike validateRR, this runs without a
                                        // useSeparateNotifyPort test, because validateN only
                                        // commits when a separate notify port is in use.
                                        futureCredentials.thenAccept((remoteCredentials) -> {

                                            if (!acceptRemoteServerInstanceIdentity(remoteCredentials, CONTEXT, true)) {
                                                localExceptionListener.onException(notifyReceiver, "identity refused", new ProtocolException("Unexpected instance identity on " + CONTEXT));
                                            }
                                        });

                                        return notifyReceiver;
                                    } else {
                                        notifyReceiver.quit("takeover");
                                        return null;
                                    }
                                } catch (InitException e) {
                                    failPublicReason = e.getPublicReason();
                                    throw (e);
                                }
                                finally
                                {
                                    if (! done) {
                                        notifyReceiver.quit(failPublicReason);
                                    }
                                }
                            } else {
                                // Reached only if a notify connection arrives with no notify port
                                // configured. The stream is closed and the connection is refused.
                                assert(false);//should not enter here
                                try{notifyStream.close();}catch(IOException e) {}
                                throw new ConnectionException(false, "Data adapter configuration error");
                            }
                        }
                    });

        } catch (java.io.IOException | java.security.GeneralSecurityException e) {
            // Transport I/O and security failures become a ConnectionException that carries only
            // the message; the full stack trace is logged here.
            _log.error("Exception caught while trying to connect on " + this._name, e);
            throw new ConnectionException(false, "Exception caught while trying to connect: " + e.getMessage());

        } catch (ConnectionException e) {
            e.logError(_log, "Exception caught while trying to connect on " + this._name);
            throw new ConnectionException("Exception caught while trying to connect", e);

        } catch (ConfigException e) {
            _log.error("Proxy Adapter configuration error on " + this._name + ": " + e.getMessage());
            throw new ConnectionException(true, e.getMessage());
        } catch (RuntimeException | Error t) {
            _log.error("Unexpected problem while trying to connect on " + this._name, t);
            throw t;

        } finally {
            // absorb any interrupt issued while connecting, not to propagate it
            Thread.interrupted(); // deactivate the interrupt status
            // Cleared so a later interruptConnection cannot interrupt this thread once connecting
            // is over.
            connectingThread = null;
        }

        assert(_requestSender != null);
        // A sender that closed between commit and this point fails startup instead of going on to
        // remote init.
        if (_requestSender.isClosed())
        {
            throw new DataProviderException("Unexpected problem while trying to connect on " + this._name);
        }


        if (useSeparateNotifyPort)
        {
            assert(_notifyReceiver != null);
            if (_notifyReceiver.isClosed())
            {
                throw new DataProviderException("Unexpected problem while trying to connect on " + this._name);
            }

            // Differences between the two channels in remote address or authenticated user are
            // only logged as warnings; startup continues.
            if (_rrRemoteAddress != null && _notifRemoteAddress != null)
            {
                if (! _rrRemoteAddress.equals(_notifRemoteAddress))
                {
                    _log.warn("Remote addresses for the requests/pure-replies and notifications channels are different on " + this._name);
                }
            }

            if (_rrAuthenticatedUser != null && _notifAuthenticatedUser != null)
            {
                if (! _notifAuthenticatedUser.equals(_rrAuthenticatedUser))
                {
                    _log.warn("Remote users authenticated on requests/pure-replies and notifications channels are different on " + this._name);
                }
            }
            else
            {
                // Both users are null together when credentials are not enforced, since each
                // channel sets its user only in the enforced branch.
                assert (_rrAuthenticatedUser == null && _notifAuthenticatedUser == null);
            }
        }
        else // !useSeparateNotifyPort
        {
            assert(_notifyReceiver == null);
            assert(_notifRemoteAddress == null);
            assert(_notifAuthenticatedUser == null);
        }


        try
        {
                // The init request goes over the committed sender before either channel accepts
                // remote messages, and acceptRemoteAdapter checks the attributes returned.
                Map<String,String> remoteAttributes = remoteInit(remoteParams, _requestSender);

                acceptRemoteAdapter(remoteAttributes);

        }
        catch (ProtocolException e)
        {
            // Protocol error detected during initialization
            // This is a severe problem
            e.logError(_log, "Proxy Adapter initialization error on " + this._name + ": " + e.getFullMessage());
            // Each failure type maps to an InitException with its own public reason: "syntax
            // error" for protocol errors, "exception on init" for remote exceptions, and
            // "initialization failed" for elaboration or connection errors. DataProviderException
            // passes through.
            throw new InitException("syntax error", e.getFullMessage());

        }
        catch (InitException e)
        {
            // Give-up started by remote side during initialization
            _log.error("Proxy Adapter initialization error on " + this._name + ": " + e.getMessage());
            throw new InitException(e.getPublicReason(), e.getMessage());
        }
        catch (DataProviderException e)
        {
            _log.error("Exception caught while trying to initialize the Remote Server on " + this._name + ": " + e.getMessage());
            throw e;
        }
        catch (GenericRemoteException e)
        {
            // Severe exception caught during remote initialization
            e.logError(_log, "Exception caught while trying to initialize the Remote Server on " + this._name);
            throw new InitException("exception on init", e.getFullMessage());
        }
        catch (ElaborationException | ConnectionException e)
        {
            e.logError(_log, "Exception caught while trying to initialize the Remote Server on " + this._name);
            throw new InitException("initialization failed", e.getFullMessage());
        }
        catch (RuntimeException | Error t)
        {
            _log.error("Unexpected problem in Proxy Adapter initialization on " + this._name, t);
            throw t;
        }

        // UTF-8 string encoding is switched on only after the init exchange, and only when
        // supportUTF8StringsAfterInit is set.
        if (supportUTF8StringsAfterInit) {
            dataProviderProtocol.enableUTF8Strings();
        }

        // Replaces the close-message support set from the remote credentials during authentication
        // with the value held after init.
        _requestSender.supportCloseMessage(supportCloseMessage);

        // Remote messages start flowing only now, after init succeeded, and on both channels when
        // they are separate.
        if (useSeparateNotifyPort)
        {
            _requestSender.startAcceptingRemoteMessages();
            _notifyReceiver.startAcceptingRemoteMessages();
        }
        else
        {
            _requestSender.startAcceptingRemoteMessages();
            assert(_notifyReceiver == null);
        }


    }


    @Override
    public void stopStreams(String publicReason)
    {
        // After the base shutdown, the notify receiver, if one was committed, is quit with the
        // same public reason.
        super.stopStreams(publicReason);

        if (_notifyReceiver != null)
        {
            _notifyReceiver.quit(publicReason);
        }
    }


    // uses 'supportRemoteDataIdentity'
    // checks the received identity against the confirmed one, if any;
    // with 'confirm', records the received identity when none is confirmed yet
    protected boolean acceptRemoteServerInstanceIdentity(Map<String,String> remoteAttributes, String context, boolean confirm)
    {
        // Without identity support, every identity is accepted and nothing is recorded.
        if (!supportRemoteDataIdentity)
        {
            return true;
        }

        String identity;
        // A null map (from a failed credentials stage) and a missing "identity" key both count as
        // an empty identity, so two channels that both lack one still match.
        if (remoteAttributes == null)
        {
            identity = "";
        }
        else
        {
            identity = remoteAttributes.get("identity");
            if (identity == null)
            {
                identity = "";
            }
        }

        assert(identity != null);

        if (! identity.equals(""))
        {
            _log.info("Checking instance identity received for " + context + ": " + identity);
        }
        else
        {
            _log.info("Checking null instance identity received for " + context);
        }

        synchronized (rsiiMonitor)
        {
            // For example, a request/reply check of "X" with confirm false and nothing recorded
            // returns true. After commit, confirm true records "X". A notify channel then sending
            // "Y" gets false, while one sending "X" gets true. Once a value is recorded, confirm
            // never changes it.
            if (_optionalRemoteServerInstanceIdentity == null)
            {
                if (confirm)
                {
                    if (! identity.equals(""))
                    {
                        _log.info("Confirming instance identity for " + _name + ": " + identity);
                    }
                    else
                    {
                        _log.info("Confirming null instance identity for " + _name);
                    }

                    _optionalRemoteServerInstanceIdentity = identity;
                }

                return true;
            }
            else
            {
                return identity.equals(_optionalRemoteServerInstanceIdentity);
            }
        }
    }


    @Override
    protected Map extractRemoteParams(Map params) throws ConfigException
    {
        Map remoteParams = super.extractRemoteParams(params);

        // Adds the configuration id, provider name and server instance id, copied from params as
        // found.
        remoteParams.put("adapters_conf.id", params.get("adapters_conf.id"));

        remoteParams.put("data_provider.name", params.get("data_provider.name"));

        remoteParams.put("server.instance_id", params.get("server.instance_id"));

        // The version is sent only when supportVersionParam is set. The keepalive hint is sent
        // only when its support flag is set and the hint is non-null.
        if (supportVersionParam)
        {
            remoteParams.put("ARI.version", this.maxVersion);
        }

        if (supportKeepaliveHintParam && this.keepAliveHint != null)
        {
            remoteParams.put("keepalive_hint.millis", this.keepAliveHint);
        }

        return remoteParams;
    }

}
