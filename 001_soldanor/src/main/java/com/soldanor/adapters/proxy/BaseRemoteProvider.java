package com.soldanor.adapters.proxy;

import com.soldanor.adapters.proxy.request_reply.DisconnectedException;
import com.soldanor.adapters.proxy.request_reply.ExceptionListener;
import com.soldanor.adapters.proxy.request_reply.MessageReceiver;
import com.soldanor.adapters.proxy.request_reply.Quittable;
import com.soldanor.adapters.proxy.request_reply.ReplyListener;
import com.soldanor.adapters.proxy.request_reply.RequestSender;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Base support for remote providers, handling configuration,
 * protocol version negotiation and credentials.
 */
public abstract class BaseRemoteProvider extends MinimalRemoteProvider
{
    /**
     * Config param: Max time to wait upon operations toward the Remote Server.
     */
    public static final String PARAM_TIMEOUT = "timeout";

    /**
     * Config param: Max time to wait without receiving any frame on streaming connections.
     */
    public static final String PARAM_KA_TIMEOUT = "keepalive_timeout_millis";

    /**
     * Config param: Optional hint for KA time to be used on Remote Server streaming connections.
     */
    public static final String PARAM_KA_HINT = "keepalive_hint_millis";

    /**
     * Config param: Flag determining whether credentials sent by the Remote Server are checked.
     */
    public static final String PARAM_AUTH = "auth";

    /**
     * Config param: Base key of credentials to be checked
     * upon the Remote Server.
     */
    public static final String PARAM_CREDENTIALS_BASE = "auth.credentials";

    /**
     * Config param: Suffix that completes credential param keys.
     */
    public static final String PARAM_USER_SUFFIX = "user";

    /**
     * Config param: Suffix that completes credential param keys.
     */
    public static final String PARAM_PASSWORD_SUFFIX = "password";

    /**
     * Config param: Adapter directory for relative files in the configuration.
     */
    public static final String PARAM_BASEDIR = "base_dir";

    /**
     * Config param: Flag enabling the support for remote data identity.
     */
    public static final String PARAM_IDENTITY = "CHECK_IDENTITY";




    /**
     * Default value for the max reply timeout toward the Remote Server, measured in millisec.
     */
    public static final long DEFAULT_TIMEOUT = 10 * 1000;

    /**
     * Default value for the amount of time without data after
     * which keep-alive is considered lost, measured in millisec.
     */
    public static final long DEFAULT_KEEPALIVE_TIMEOUT = -1; // disabled


    /**
     * Max timeout toward the Remote Server, measured in millisec.
     */
    protected long _timeout;

    /**
     * Max duration of silence on streams from the Remote Server, measured in millisec.
     */
    protected long _keepAliveTimeout;

    /**
     * KA hint to be used with the Remote Server.
     */
    protected String keepAliveHint;

    /**
     * Credentials configured for the adapters, if checked.
     * Mapping is user -> password
     */
    protected volatile Map<String, String> configuredCredentials;

    /*
     * Range of protocol versions supported with the remote server.
     */
    protected final String minVersion = "1.8.0";

    protected String maxVersion;


    /*
     * Features links to the declared protocol version.
     */

    protected boolean supportRemoteDataIdentity = false;

    protected boolean supportVersionParam = true;
    
    protected boolean supportRemoteProperties = true;
    
    protected boolean supportRemoteCredentials = true;
    
    protected boolean supportKeepaliveHintParam = true;

    protected boolean supportAuthOutcomeRequest = true;

    /*
     * Features links to the declared protocol version of remote server;
     * they are disabled when either side declares a version earlier than 1.9.0.
     */

    protected boolean supportFieldDiffOrder = true;
    
    protected volatile boolean supportSessionData = true;
    
    protected volatile boolean supportCloseMessage = true;
    
    protected volatile boolean supportRemoteMetadataMessages = true;
    
    protected volatile boolean supportTableData = true;
    
    protected volatile boolean supportResourceException = true;
    
    protected volatile boolean supportExtendedTableInfo = true;

    protected volatile boolean supportUTF8StringsAfterInit = true;

    // binary values are only used with protocol versions earlier than 1.9.0
    protected volatile boolean supportBinaryUpdateValues = false;
    

    /**
     * The network object dealing with the Remote Server.
     */
    protected volatile RequestSender _requestSender;

    /**
     * Remote address as identified during a request-reply connection.
     */
    protected volatile InetAddress _rrRemoteAddress;

    /**
     * User name as authenticated during a request-reply connection.
     */
    protected volatile String _rrAuthenticatedUser;



    

    protected BaseRemoteProvider(String loggerSuffix)
    {
        super(loggerSuffix);

        _timeout = DEFAULT_TIMEOUT;
        _keepAliveTimeout = DEFAULT_KEEPALIVE_TIMEOUT;
        keepAliveHint = null;
    }

    

    /**
     * Must call the superclass first, as it sets _name and the name-specific _log used by the
     * warnings and errors below.
     */
    @Override
    protected void baseInit(Map params, File configDir, String default_name)
        throws ConfigException
    {
        super.baseInit(params, configDir, default_name);

        // An empty value keeps the default, while a non-numeric one makes Long.parseLong throw
        // NumberFormatException.
        String timeout = (String)params.get(PARAM_TIMEOUT);
        if (timeout != null && timeout.length() > 0)
            _timeout = Long.parseLong(timeout);

        String kaTimeout = (String)params.get(PARAM_KA_TIMEOUT);
        if (kaTimeout != null && kaTimeout.length() > 0)
            _keepAliveTimeout = Long.parseLong(kaTimeout);

        // When no hint is configured, it is derived from the keepalive timeout: 10000 gives 8000
        // (2 seconds less), 3000 gives 1500 (half), and zero or negative gives no hint.
        String kaHint = (String)params.get(PARAM_KA_HINT);
        if (kaHint != null && kaHint.length() > 0)
        {
            long _keepAliveHint = Long.parseLong(kaHint);
            if (_keepAliveHint > 0)
            {
                // A hint at or above the timeout is still sent, only with a warning.
                if (_keepAliveTimeout > 0 && _keepAliveHint >= _keepAliveTimeout)
                    _log.warn("Keepalive time hint configured for " + _name
                              + " too long to be effective, but setting kept.");
                keepAliveHint = Long.toString(_keepAliveHint);
            }
            else
            {
                // A zero or negative hint means no hint is sent, even when the timeout check is
                // on.
                if (_keepAliveTimeout > 0)
                    _log.warn("Keepalive time hint disabled for " + _name
                              + " even though check enabled, but setting kept.");
                keepAliveHint = null;
            }
        }
        else
        {
            // adaptive approach: if a timeout is set and is generous enough
            // then use its slightly decreased value as a request to avoid wasting
            if (_keepAliveTimeout >= 4 * 1000)
                keepAliveHint = Long.toString(_keepAliveTimeout - 2 * 1000);
            else if (_keepAliveTimeout > 0)
                keepAliveHint = Long.toString(_keepAliveTimeout / 2);
            else
                keepAliveHint = null;
        }

        String auth = (String)params.get(PARAM_AUTH);
        if (auth != null && auth.equalsIgnoreCase("Y"))
        {
            // With any value other than Y, configuredCredentials stays null, so no credential
            // check can be run.
            configuredCredentials = readCredentials((Map<String,String>)params);
            if (configuredCredentials.isEmpty())
                throw new ConfigException("No credentials found in the configuration despite parameter "
                                          + PARAM_AUTH + " set to Y");
        }

        // The upper bound of the supported range is read from a resource file rather than fixed in
        // code.
        maxVersion = readProtocolVersion();

        // ensure that the version parameters are in the acceptable range
        int maxVersionAsOrdinal = getSupportedVersionAsOrdinal(maxVersion);
        // Only major.minor is compared here, so "1.8.0" maps to 1008 and any 1.8.x satisfies the
        // lower bound.
        int minVersionAsOrdinal = getSupportedVersionAsOrdinal(minVersion);
        if (maxVersionAsOrdinal < minVersionAsOrdinal)
            throw new ConfigException("Unexpected protocol configured: " + maxVersion);
        _log.info("Proxy Adapter " + _name + " starting for ARI protocol version " + maxVersion);

        // progressively strip the support for versions too early to have a feature
        int maxVersionAsFullOrdinal = getImplementedVersionAsOrdinal(maxVersion);
        // Each threshold sits below the next, so a low version fails several checks and loses
        // every later feature.
        if (maxVersionAsFullOrdinal < getImplementedVersionAsOrdinal("1.8.1"))
        {
            supportVersionParam = false;
            supportRemoteProperties = false;
            supportRemoteCredentials = false;
            supportKeepaliveHintParam = false;
        }
        if (maxVersionAsFullOrdinal < getImplementedVersionAsOrdinal("1.8.3"))
        {
            supportAuthOutcomeRequest = false;
            supportCloseMessage = false;
        }
        if (maxVersionAsFullOrdinal < getImplementedVersionAsOrdinal("1.9.0"))
        {
            supportFieldDiffOrder = false;
            supportSessionData = false;
            supportRemoteMetadataMessages = false;
            supportTableData = false;
            supportResourceException = false;
            supportExtendedTableInfo = false;
            supportUTF8StringsAfterInit = false;
            // This flag goes the other way: binary values are only used below 1.9.0.
            supportBinaryUpdateValues = true; // note: here we make it on again
        }

        // Remote data identity depends only on this flag, not on the protocol version.
        String identityFlag = (String)params.get(PARAM_IDENTITY);
        if (identityFlag != null && identityFlag.equalsIgnoreCase("Y"))
            supportRemoteDataIdentity = true;
    }



    public RequestSender getRequestSender()
    {
        // Checked only when assertions are enabled; otherwise null may be returned before a sender
        // is set.
        assert (_requestSender != null);

        return _requestSender;
    }

    public void stopStreams(String publicReason)
    {
        // Does nothing when no sender has been created yet.
        if (_requestSender != null)
            _requestSender.quit(publicReason);
    }

    protected abstract ExceptionListener createExceptionListener();

    /**
     * The exception listener of a channel: the first error reported on it closes it; later ones,
     * and those of a channel already quit, are caused by the closing and ignored. The loss of the
     * channel in use is then passed to onLoss.
     */
    protected ExceptionListener createExceptionListener(final Consumer<RemotingException> onLoss)
    {
        return new ExceptionListener() {
            public void onException(Quittable closable, String closeReason, RemotingException exception) {
                if (checkLate() || isQuit(closable)) {
                    return;
                }
                if (isGlobal()) {
                    exception.logError(_log, "Connection with the Remote Server of " + _name + " closed (" + closeReason + ")");
                    closable.quit(closeReason);
                    onLoss.accept(exception);
                } else {
                    exception.logError(_log, "Connection attempt from the Remote Server of " + _name + " closed (" + closeReason + ")");
                    closable.quit(closeReason);
                }
            }
        };
    }

    private static boolean isQuit(Quittable closable)
    {
        return (closable instanceof RequestSender && ((RequestSender) closable).isClosed())
            || (closable instanceof MessageReceiver && ((MessageReceiver) closable).isClosed());
    }

    /**
     * Reads the credentials message of the Remote Server, with the protocol of the adapter; null
     * for null.
     */
    protected abstract Map<String,String> readRemoteCredentials(String message)
        throws ProtocolException;

    /**
     * Waits for the credentials that the Remote Server may send first on the requests/replies
     * channel, under the reserved request id. The result is null when the first message is
     * something else. When enforced, the wait is subject to the reply timeout.
     */
    protected CompletableFuture<Map<String,String>> getReplyCredentialsHandler(RequestSender requestSender, boolean enforce)
    {
        final CompletableFuture<Map<String,String>> future = new CompletableFuture<>();
        if (!supportRemoteCredentials) {
            future.complete(null);
            return future;
        }
        requestSender.acceptUnsolicitedMessage(RemotingProtocol.AUTH_REQUEST_ID, "remote credentials", new ReplyListener() {
            public void onReply(String reply) throws ProtocolException {
                future.complete(readRemoteCredentials(reply));
            }

            public void onReceiveError(ProtocolException pe) {
                future.completeExceptionally(pe);
            }

            public void onReceiveError(ConnectionException ce) {
                future.completeExceptionally(ce);
            }
        }, enforce);
        return future;
    }

    /**
     * Sends a request on the requests/replies channel in use and waits for its reply.
     */
    protected String send(String request) throws ConnectionException
    {
        return getRequestSender().sendRequestAndGetReply(request);
    }

    /**
     * Logs the failure of a call towards the Remote Server and gives what the caller throws.
     */
    protected RuntimeException failure(RemotingException e, String method)
    {
        logAsyncError(e, "Error on " + method + " towards the Remote Server of " + _name);
        return e.getRuntimeException();
    }

    /**
     * A single daemon thread, named after the adapter once started, that runs the tasks in order;
     * it ends when idle.
     */
    protected Executor createSerialExecutor(final String threadName)
    {
        return new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, _name + " " + threadName);
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * The method name of a message body: what precedes the first separator.
     */
    protected static String methodOf(String body)
    {
        int sep = body.indexOf(RemotingProtocol.SEP);
        return sep < 0 ? body : body.substring(0, sep);
    }

    /**
     * The arguments of a message body: what follows the first separator.
     */
    protected static String argsOf(String body)
    {
        int sep = body.indexOf(RemotingProtocol.SEP);
        return sep < 0 ? "" : body.substring(sep + 1);
    }



    /**
     * Builds an identifier such as "P1a2b3cT142530": a random int in hex plus the time of day in
     * HHmmss.
     */
    public static String createInstanceId()
    {
        int rnd;
        String tsVal;

        rnd = generator.nextInt();

        // SimpleDateFormat is not thread-safe, so the shared instance is used under its own lock.
        synchronized(sdfTimestamp)
        {
            tsVal = sdfTimestamp.format(new Date());
        }

        return "P" + Integer.toHexString(rnd) + "T" + tsVal;
    }

    protected Map extractRemoteParams(Map params) throws ConfigException
    {
        return findConfiguredRemoteParams(params);
    }

    /**
     * URLClassLoader.findResource searches only this loader's own URLs, so a local copy wins over
     * one from a parent; otherwise the search falls back to normal delegation. Returns null when
     * nothing is found.
     */
    public static InputStream getLocalResourceAsStream(String name, Class<?> caller)
        throws IOException
    {
        //find via classloader, give priority to local files (allowing overrides)
        ClassLoader myLoader = caller.getClassLoader();
        if (myLoader instanceof URLClassLoader)
        {
            URL url = ((URLClassLoader) myLoader).findResource(name);
            if (url != null)
                return url.openStream();
            //else resort to other loaders, looking up via URLs might give no results
            return myLoader.getResourceAsStream(name);
        }
        else
        {
            return myLoader.getResourceAsStream(name);
        }
    }

    /**
     * Only the first line of the resource, read as US-ASCII, is taken as the version. A missing
     * resource or an empty file raises ConfigException, and I/O and runtime failures are wrapped
     * in one too.
     */
    private static String readProtocolVersion()
        throws ConfigException
    {
        try
        {
            try (InputStream verIS = getLocalResourceAsStream("generic_adapter_version.number", MinimalRemoteProvider.class))
            {
                if (verIS != null)
                {
                    try (BufferedReader buffRead = new BufferedReader(new InputStreamReader(verIS, StandardCharsets.US_ASCII)))
                    {
                        String version = buffRead.readLine();
                         if (version != null)
                            return version;
                        else
                            throw new ConfigException("Cannot find the protocol version");
                    }
                }
                else
                    throw new ConfigException("Cannot determine the protocol version");
            }
        }
        catch (IOException | RuntimeException | Error t)
        {
            throw new ConfigException("Cannot read the protocol version", t);
        }
    }

    /**
     * Expects entries such as auth.credentials.1.user and auth.credentials.1.password. Both must
     * be non-empty, a user may appear only once, and the group key itself, with or without a
     * trailing dot, is rejected.
     */
    private Map<String,String> readCredentials(Map<String,String> params)
        throws ConfigException
    {
        Map<String,String> credentials = new HashMap<>();

        Set<String> credKeys = getFirstLevelSubKeys(PARAM_CREDENTIALS_BASE, params, false);
        for (String key : credKeys)
        {
            if (params.containsKey(key))
                throw new ConfigException("Unexpected property " + key + " - use subelements");
            if (params.containsKey(key + "."))
                throw new ConfigException("Unexpected property " + key + ". - use full subelements");

            String user = params.get(key + "." + PARAM_USER_SUFFIX);
            String password = params.get(key + "." + PARAM_PASSWORD_SUFFIX);
            if (user == null || user.length() == 0)
                throw new ConfigException("Incomplete credentials configuration for " + key);
            else if (password == null || password.length() == 0)
                throw new ConfigException("Incomplete credentials configuration for " + key);

            if (credentials.containsKey(user))
                throw new ConfigException("Duplicate credentials configuration in " + key);
            _log.info("Access credentials configured for user " + user + " on " + _name);
            credentials.put(user, password);
        }

        return credentials;
    }



    /**
     * Executes all required processing upon receipt of the remote server version information,
     * if any; when none is received, version 1.8.0 is assumed.
     * Essentially, it controls availability of optional features, e.g. message for session data.
     * 
     * @param remoteAttributes The attributes sent as part of the remote server version element
     * @throws InitException Thrown if there is a mismatch in the advertised version (unsupported or inconsistent).
     * @throws ProtocolException Thrown if the advertised version cannot be parsed.
     */
    protected void acceptRemoteAdapter(Map<String,String> remoteAttributes)
        throws InitException, ProtocolException
    {
        // A null map means the Remote Server sent no version element, which is the only case where
        // a version below 1.8.1 is accepted.
        if (remoteAttributes == null)
        { // original server, ARI version 1.8.0
            acceptRemoteVersion("1.8.0", true);
            _log.info("Received no Remote Server protocol version information; assuming 1.8.0: accepted.");
        }
        else
        {
            // Attributes only arrive when remote properties are supported, which implies version
            // parameter support as well.
            assert(supportRemoteProperties);
            assert(supportVersionParam); // since supportRemoteProperties is true

            String version = remoteAttributes.get("ARI.version");
            if (version == null)
                throw new InitException("missing protocol version", "Missing version attribute ARI.version");
            else
            {
                acceptRemoteVersion(version, false);
                _log.info("Received Remote Server protocol version as "
                          + version + ": accepted.");
            }
        }
    }

    /**
     * Executes all required processing upon receipt of credentials,
     * either directly at init time or at bind time, depending on the protocol version.
     * 
     * @param remoteAttributes The attributes sent as part of the remote server credential element
     * @param context A string used to describe the receipt moment of the element, for logging purposes.
     * @return The accepted user.
     * @throws InitException Thrown if the credentials sent by the remote server are missing, incomplete
     * or not found in the adapters config.
     */
    protected String acceptRemoteCredentials(Map<String,String> remoteAttributes, String context)
        throws InitException
    {
        // Only the "user" and "password" attributes are read; every failure is raised by
        // acceptCredentials before the acceptance is logged.
        assert(remoteAttributes != null);

        String user = remoteAttributes.get(PARAM_USER_SUFFIX);
        String password = remoteAttributes.get(PARAM_PASSWORD_SUFFIX);
        if (user != null)
            _log.info("Received Remote Server credentials on " + context
                      + " for user " + user);
            // note: not displaying the password
        acceptCredentials(user, password);
        _log.info("Accepted Remote Server credentials on " + context
                  + " for user " + user);
        return user;
    }

    /**
     * Logs a warning if credentials were received while no check is configured.
     * 
     * @param remoteAttributes The attributes sent as part of the remote server credential element
     * @param context A string used to describe the receipt moment of the element, for logging purposes.
     */
    protected void ignoreRemoteCredentials(Map<String,String> remoteAttributes, String context)
    {
        // Warns only when a user is present; a password without a user passes silently.
        if (remoteAttributes != null)
        {
            String user = remoteAttributes.get(PARAM_USER_SUFFIX);
            if (user != null)
                _log.warn("Remote Server credentials on " + context
                          + " received: ignored, as check not configured");
        }
    }

    /**
     * Extracts all required data upon receipt of the authentication outcome enablement,
     * either directly at init time or at creation time, depending on the protocol version.
     * 
     * @param remoteAttributes The attributes sent as part of the remote server outcome request
     * @param context A string used to describe the receipt moment of the element, for logging purposes.
     * @return Whether the authentication outcome is requested and supported.
     */
    protected boolean getAuthOutcomeSupport(Map<String,String> remoteAttributes, String context)
    {
        // Boolean.valueOf gives true only for "true" in any case; a missing attribute gives false.
        if (remoteAttributes != null)
        {
            if (supportAuthOutcomeRequest)
            {
                String outcomeSupport = remoteAttributes.get(OUTCOME_PARAM);
                return Boolean.valueOf(outcomeSupport);
            }
            return false;
        }
        return false;
    }

    /**
     * Logs the SDK declared by the remote server, if any.
     * 
     * @param remoteAttributes The attributes sent by the remote server
     * @param context A string used to describe the receipt moment of the element, for logging purposes.
     */
    protected void identifyRemoteSDK(Map<String,String> remoteAttributes, String context)
    {
        if (remoteAttributes != null)
        {
            String sdkDecl = remoteAttributes.get(SDK_PARAM);
            if (sdkDecl != null)
                _log.info("Connection on " + context + " from " + sdkDecl);
        }
    }


    /**
     * Checks the remote server version and adjusts the feature flags accordingly.
     */
    private void acceptRemoteVersion(String remoteVersion, boolean pre181init)
        throws InitException, ProtocolException
    {
        // Flags are only cleared here, except the binary one, so the features left on are those
        // both sides support.
        assert(remoteVersion != null);

        try
        {
            // check acceptable range
            int minVersionAsOrdinal = getSupportedVersionAsOrdinal(minVersion);
            int maxVersionAsOrdinal = getSupportedVersionAsOrdinal(maxVersion);
            int remoteVersionAsOrdinal = getSupportedVersionAsOrdinal(remoteVersion);
            // The range check uses major.minor only, so the subminor is judged by the checks
            // below.
            if (remoteVersionAsOrdinal < minVersionAsOrdinal || remoteVersionAsOrdinal > maxVersionAsOrdinal)
                throw new InitException("protocol version refused", "Unsupported protocol version number: " + remoteVersion);

            int remoteVersionAsFullOrdinal = getImplementedVersionAsOrdinal(remoteVersion);

            // reject reserved and inconsistent versions
            int reservedVerAsOrdinal = getImplementedVersionAsOrdinal("1.8.1");
            {
                // Only an explicit "1.8.1" equals this ordinal; "1.8" maps to 1008999 and passes.
                if (remoteVersionAsFullOrdinal == reservedVerAsOrdinal)
                    throw new InitException("protocol version refused", "Unsupported reserved protocol version number: " + remoteVersion);
                // A version below 1.8.1 cannot be declared through attributes, since those
                // versions had no version element.
                if (!pre181init && remoteVersionAsFullOrdinal < getImplementedVersionAsOrdinal("1.8.1"))
                    throw new InitException("inconsistent protocol version", "Unexpected protocol version number: " + remoteVersion);
                int maxVersionAsFullOrdinal = getImplementedVersionAsOrdinal(maxVersion);
            }

            // adjust features flags to the support of the declared (and already checked) version

            if (remoteVersionAsFullOrdinal < getImplementedVersionAsOrdinal("1.9.0"))
            {
                supportFieldDiffOrder = false;
                supportSessionData = false;
                supportRemoteMetadataMessages = false;
                supportTableData = false;
                supportResourceException = false;
                supportExtendedTableInfo = false;
                supportUTF8StringsAfterInit = false;
                supportBinaryUpdateValues = true; // note: here we make it on again
            }

            if (remoteVersionAsFullOrdinal < getImplementedVersionAsOrdinal("1.8.3"))
            {
                supportAuthOutcomeRequest = false;
                supportCloseMessage = false;
            }

            if (remoteVersionAsFullOrdinal < getImplementedVersionAsOrdinal("1.8.1"))
            {
                supportVersionParam = false;
                supportRemoteProperties = false;
                supportRemoteCredentials = false;
                supportKeepaliveHintParam = false;
            }
        }
        catch (ConfigException e)
        {
            // A version string that cannot be parsed is reported as a protocol error, not a
            // configuration error.
            throw new ProtocolException(e.getMessage());
        }
    }

    /**
     * Requires configuredCredentials to be set, so it is only meaningful when auth is Y. Missing,
     * incomplete, unknown user and wrong password are told apart in that order.
     */
    private void acceptCredentials(String user, String password)
        throws InitException
    {
        if (user == null && password == null)
        {
            throw new InitException("credentials refused", "Missing credentials");
        }
        else if (user == null || password == null)
        {
            throw new InitException("credentials refused", "Incomplete credentials");
        }
        else
        {
            if (!configuredCredentials.containsKey(user))
                throw new InitException("credentials refused", "Unknown user " + user);

            String correctPassword = configuredCredentials.get(user);
            if (!correctPassword.equals(password))
                throw new InitException("credentials refused", "Wrong password for user " + user);
        }
    }

    /**
     * Extracts and controls the ordinal corresponding to the given version,
     * to be used for larger/smaller comparisons.<BR>
     * Note that the subminor part is ignored.
     *
     * @param version The version string to be checked.
     * @return The associated ordinal.
     * @throws ConfigException When the string includes wrong pieces of information
     * (including too large minor versions, which are used to derive the ordinal).
     */
    private static int getSupportedVersionAsOrdinal(String version)
        throws ConfigException
    {
        // Splits on dots or spaces and ignores anything after the minor part: "1.9.0" and "1.9
        // beta" both give 1*1000+9 = 1009. Each part must be 0..999 so that distinct versions
        // never share an ordinal.
        final int SAFETY_LIMIT = 1000;

        String[] parts = version.split("[\\. ]");
        if (parts.length < 2)
        {
            throw new ConfigException("Incorrect version number: " + version);
        }
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            if (major < 0 || major >= SAFETY_LIMIT
                || minor < 0 || minor >= SAFETY_LIMIT)
                throw new ConfigException("Incorrect parts in version number: " + version);
            int ordinal = major * SAFETY_LIMIT + minor;
            return ordinal;
        }
        catch (NumberFormatException e)
        {
            throw new ConfigException("Incorrect syntax in version number: " + version);
        }
    }

    /**
     * Extracts and controls the ordinal corresponding to the given version,
     * to be used for larger/smaller comparisons.<BR>
     * Note that the subminor part counts; a missing one is taken as the highest.
     *
     * @param version The version string to be checked.
     * @return The associated ordinal.
     * @throws ConfigException When the string includes wrong pieces of information
     * (including too large minor and subminor versions, which are used to derive the ordinal).
     */
    private static int getImplementedVersionAsOrdinal(String version)
        throws ConfigException
    {
        // Adds the subminor as a third base-1000 digit: "1.8.0" gives 1008000 and "1.8" gives
        // 1008999. The highest value, 999999999, still fits in an int.
        final int SAFETY_LIMIT = 1000;

        String[] parts = version.split("[\\. ]");
        if (parts.length < 2)
        {
            throw new ConfigException("Incorrect version number: " + version);
        }
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            if (major < 0 || major >= SAFETY_LIMIT
                || minor < 0 || minor >= SAFETY_LIMIT)
                throw new ConfigException("Incorrect parts in version number: " + version);
            int ordinal = major * SAFETY_LIMIT + minor;

            int subminor;
            if (parts.length >= 3)
            {
                subminor = Integer.parseInt(parts[2]);
                // 999 is kept for a missing subminor, so an explicit subminor must be at most 998.
                if (subminor < 0 || subminor >= SAFETY_LIMIT - 1)
                    throw new ConfigException("Incorrect parts in version number: " + version);
            }
            else
                subminor = SAFETY_LIMIT - 1;
            ordinal *= SAFETY_LIMIT;
            ordinal += subminor;
            return ordinal;
        }
        catch (NumberFormatException e)
        {
            throw new ConfigException("Incorrect syntax in version number: " + version);
        }
    }
    


    /**
     * Returns full keys cut to one level below base: with base "auth.credentials",
     * "auth.credentials.1.user" and "auth.credentials.1.password" both give "auth.credentials.1".
     * The set merges repeats. The base key with a non-null value, or base plus a bare dot, is
     * rejected.
     */
    public static Set<String> getFirstLevelSubKeys(String base, Map<String,String> params, boolean enforceSingleLevel)
        throws ConfigException
    {
        // note: by convention, the exact key must never be present
        // as it cannot be distinguished from a non-leaf element even after appending the dot
        if (params.get(base) != null)
            throw new ConfigException("Unexpected parameter " + base + " - use a dot-suffix");
        base = base + ".";

        Set<String> subKeys = new HashSet<String>();
        for (String key : params.keySet())
        {
            if (key.startsWith(base))
            {
                String suffix = key.substring(base.length());
                if (suffix.length() == 0)
                    throw new ConfigException("Unexpected parameter " + key + " - use a full suffix");
                else if (suffix.indexOf('.') == -1)
                    subKeys.add(key);
                else if (enforceSingleLevel)
                    throw new ConfigException("Unexpected parameter " + key + " - use a single suffix");
                else // keep only the first level of the suffix
                {
                    String truncated = base + suffix.substring(0, suffix.indexOf('.'));
                    subKeys.add(truncated);
                }
            }
        }

        return subKeys;
    }







    /**
     * Shared across threads; only used inside a synchronized block on itself.
     */
    private static final SimpleDateFormat sdfTimestamp = new SimpleDateFormat("HHmmss");

    private static final Random generator = new Random();



    /**
     * Selectively logs the exception, avoiding logging of disconnections.
     */
    public void logAsyncError(Throwable thr, String msg)
    {
        // Async stages wrap failures in CompletionException, so the cause is unwrapped once before
        // being classified.
        if (thr instanceof CompletionException)
            thr = ((CompletionException)thr).getCause();

        if (thr instanceof ConnectionException)
        {
            // Disconnections are signalled elsewhere, so logging them here would report them
            // twice.
            if (! (thr instanceof DisconnectedException) )
                    // already signalled
            {
                ConnectionException cEx = (ConnectionException)thr;
                cEx.logError(_log, msg);
            }
        }
        else
            _log.error(msg, thr);
    }

}
