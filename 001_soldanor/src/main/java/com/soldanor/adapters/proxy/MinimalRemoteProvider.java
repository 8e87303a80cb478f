package com.soldanor.adapters.proxy;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the adapter name, the logger and the custom remote parameters common to all remote
 * providers.
 */
public abstract class MinimalRemoteProvider
{
    /**
     * Config param: Name of the adapters.
     */
    public static final String PARAM_NAME = "name";

    /**
     * Request parameter for reporting the adapters name.
     */
    public static final String ADAPTERSET_PARAM = "adapters_conf.id";

    /**
     * Request parameter for reporting the Data Adapter name.
     */
    public static final String DATAPROVIDER_PARAM = "data_provider.name";

    /**
     * Request parameter for reporting an instance identifier for the Proxy Adapter.
     */
    public static final String PROXY_INSTANCE_PARAM = "proxy.instance_id";

    /**
     * Request parameter for reporting an instance identifier for the Remote Server.
     */
    public static final String SERVER_INSTANCE_PARAM = "server.instance_id";

    /**
     * Request parameter for informing the Remote Server about a suggested keep-alive time
     * for stream connections.
     */
    public static final String KEEPALIVE_HINT_PARAM = "keepalive_hint.millis";

    /**
     * Request parameter for advertising the ARI version as defined by the message protocol.
     * If omitted by the Remote Server it is assumed as "1.8.0".
     */
    public static final String PROTOCOL_VERSION_PARAM = "ARI.version";

    /**
     * Request parameter for authenticating via credentials with the Remote Server.
     */
    public static final String USER_PARAM = "user";

    /**
     * Request parameter for authenticating via credentials with the Remote Server.
     */
    public static final String PASSWORD_PARAM = "password";

    /**
     * Request parameter for authenticating via identity with the Remote Server.
     */
    public static final String IDENTITY_PARAM = "identity";

    /**
     * Request parameter for the support of the authentication outcome notification.
     */
    public static final String OUTCOME_PARAM = "enableClosePacket";

    /**
     * Request parameter for informing about the SDK in use to connect with the Remote Server.
     */
    public static final String SDK_PARAM = "SDK";

    /**
     * Config param: Obsolete flag; only a true setting is accepted, and ignored.
     */
    public static final String PARAM_INIT_REMOTE = "init_remote";

    /**
     * Config param: Prefix used to discover additional parameters to be added to requests if they appear in the adapter config.
     * The prefix must contain a ':' character.
     */
    public static final String PARAM_REMOTE_PARAMS_PREFIX = "remote_params_prefix";

    protected String _name = null;

    private final String loggerSuffix;

    protected Logger _log;


    /**
     * Starts with a generic logger, since the adapter name is only known once baseInit runs.
     */
    protected MinimalRemoteProvider(String loggerSuffix)
    {
        if (loggerSuffix != null)
            this.loggerSuffix = "." + loggerSuffix;
        else
            this.loggerSuffix = "";
        _log = LoggerFactory.getLogger("SoldanorProxyAdapters" + this.loggerSuffix);
    }

    protected void baseInit(Map params, File configDir, String default_name)
        throws ConfigException
    {
        // An empty name falls back to default_name, as a missing one does.
        String name = (String)params.get(PARAM_NAME);
        if (name != null && name.length() > 0)
            _name = name;
        else
            _name = default_name;

        // Called here so a bad prefix fails at init. Every key found starts with a prefix
        // containing ':', which is what the assertion checks.
        Map remoteParams = findConfiguredRemoteParams(params);
        for (Object key : remoteParams.keySet())
            assert ( ((String)key).indexOf(':') != -1 );

        String initRemote = (String)params.get(PARAM_INIT_REMOTE);
        if (initRemote != null && initRemote.length() > 0)
        {
            // Boolean.parseBoolean treats any text other than "true", in any case, such as "yes",
            // as false, so such a value is rejected.
            boolean _initRemote = Boolean.parseBoolean(initRemote);
            if (!_initRemote)
                throw new ConfigException("Obsolete setting of " + PARAM_INIT_REMOTE
                                          + " as false, to emulate ARI version 1.4.x or earlier, no longer accepted.");
            else
                 _log.warn("Obsolete setting of " + PARAM_INIT_REMOTE + " on "
                           + _name + " ignored; please remove the setting.");
        }

        // Replaced only now that _name is set; warnings earlier in this method go to the generic
        // logger.
        _log = LoggerFactory.getLogger("SoldanorProxyAdapters." + _name + loggerSuffix);
    }

    /**
     * Generates a map of the additional params configured to be added to every request
     * for use by the Remote Server.
     */
    protected Map findConfiguredRemoteParams(Map params)
        throws ConfigException
    {
        Map remoteParams = new HashMap();

        String prefix = (String)params.get(PARAM_REMOTE_PARAMS_PREFIX);
        // An empty prefix fails the ':' test below; the else branch catches a key that is present
        // with a null value.
        if (prefix != null)
        {
            if ( ! prefix.contains(":") )
                throw new ConfigException("The prefix for custom parameters specified in "
                                          + PARAM_REMOTE_PARAMS_PREFIX
                                          + " for " + _name
                                          + " must contain a ':' character.");

            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                String key = (String)entry.getKey();
                // Keys keep the prefix, and values are copied as they are, whatever their type.
                if (key.startsWith(prefix))
                    remoteParams.put(key, entry.getValue());
            }
        }
        else if (params.containsKey(PARAM_REMOTE_PARAMS_PREFIX))
            throw new ConfigException("The prefix for custom parameters specified in "
                                      + PARAM_REMOTE_PARAMS_PREFIX
                                      + " for " + _name
                                      + " must contain a ':' character."
                                      + " Specifying an empty prefix is also not allowed.");

        return remoteParams;
    }

}
