/*
 * Finds a working network route to a configured server and sends HTTP requests through it.
 * resolveProxy records the target host and path, then tries candidates in turn: numbered HTTP and
 * SOCKS proxies from the settings, PAC files and PAC URLs, the operating system's proxy settings,
 * WPAD, and a direct connection. Each candidate is a ProxyConfig that testProxy checks with a GET
 * to the target; the first one answered with status 200 is stored in currentProxy and returned.
 * The public send methods take such a ProxyConfig, build an Apache HttpClient routed through it,
 * and issue GET or POST requests. Every setting key and log text comes from decode, which reads a
 * string table that the static initializer builds before anything else runs.
 */
package com.soldanor.proxy;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.search.wpad.WpadProxySearchStrategy;
import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource;
import com.github.markusbernhardt.proxy.util.Logger;
import com.github.markusbernhardt.proxy.util.PlatformUtil;
import com.soldanor.init.ConfigStore;
import com.soldanor.init.ProxyException;
import com.soldanor.init.ProxyLogger;
import com.soldanor.init.SettingsException;
import com.soldanor.init.SystemConfig;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * One instance holds the settings and the state of a discovery run: the target set by
 * resolveProxy, the entry counts and flags set by hasProxyConfig, and the credential lists filled
 * by loadCredentials. The private search methods read that state, so resolveProxy must run before
 * any of them. Authenticator.setDefault, used for SOCKS credentials, replaces the default
 * authenticator for the whole JVM, not only for this instance.
 */
public class ProxyHttpClient {
    /**
     * Target that every candidate proxy is tested against and whose host name forms the lookup URI
     * in the searches. It stays null until resolveProxy is given a non-empty address.
     */
    private HttpHost proxyHost = null;
    /**
     * Path that testProxy appends to proxyHost. resolveProxy only sets it when the address splits
     * into more than one part.
     */
    private String proxyPath = "";
    /**
     * In seconds. buildClient uses it whenever the timeout it receives is outside 1 to 360, and
     * multiplies it by 1000 for the connect timeout.
     */
    private static final int defaultTimeout = 30;
    /**
     * Source of every proxy, credential, PAC and host setting used here. Keys are table strings,
     * and numbered entries add their index to the key.
     */
    private final ConfigStore settings;
    /**
     * Public constants read from the string table during class initialization.
     */
    public static final String exportedName;
    public static final String exportedValue;
    /**
     * Read from the string table during class initialization, like the public pair above.
     */
    private static final String reservedName;
    private static final String reservedValue;
    /**
     * Receives all diagnostic output of this class. Its name comes from the string table.
     */
    private static final ProxyLogger logger;
    /**
     * Written nowhere in this class. It is handed out through getLogger.
     */
    private static final ProxyLogger errorLogger;

    // shift applied by decode(), selected by the first character of an encoded entry
    private static final int[] decodeShifts = {
            3, 168, 116, 97, 196, 121, 183, 154, 206, 220, 87, 50, 113, 141, 76, 35,
            228, 46, 49, 174, 95, 177, 65, 111, 171, 188, 173, 60, 55, 13, 167, 120,
            253, 57, 69, 159, 85, 158, 252, 144, 221, 56, 72, 210, 5, 160, 176, 30,
            136, 7, 33, 123, 231, 64, 16, 179, 39, 80, 186, 112, 48, 172, 15, 10,
            71, 21, 51, 52, 146, 235, 125, 255, 84, 26, 216, 17, 209, 126, 240, 124,
            187, 181, 32, 245, 47, 132, 78, 104, 54, 215, 156, 11, 192, 68, 234, 86,
            163, 62, 108, 127, 23, 190, 191, 73, 242, 63, 218, 151, 204, 70, 22, 77,
            153, 145, 180, 106, 148, 41, 99, 135, 182, 201, 79, 27, 91, 28, 178, 83,
            2, 8, 19, 93, 213, 200, 150, 254, 110, 214, 24, 115, 109, 143, 40, 137,
            249, 237, 164, 217, 117, 88, 225, 4, 222, 175, 105, 0, 170, 197, 238, 122,
            246, 42, 152, 114, 229, 107, 165, 67, 38, 82, 219, 96, 244, 89, 162, 94,
            6, 9, 75, 103, 233, 157, 247, 147, 45, 18, 250, 12, 223, 61, 53, 155,
            74, 149, 14, 161, 251, 236, 128, 195, 232, 20, 66, 44, 59, 193, 131, 129,
            226, 1, 198, 166, 101, 139, 119, 189, 211, 202, 138, 100, 92, 194, 239, 243,
            37, 203, 227, 90, 29, 185, 130, 25, 140, 169, 134, 36, 248, 230, 31, 133,
            199, 207, 184, 34, 43, 102, 212, 98, 81, 241, 58, 142, 205, 224, 208, 118
    };
    /**
     * Holds the 159 masked entries built by the static initializer. decode turns an id into an
     * index into this array.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache parallel to encodedStrings. A null slot means that entry has not been decoded
     * yet, and decode fills each slot on first use.
     */
    private static final String[] decodedStrings;

    static {
        // The string table is stored in two blocks of length-prefixed, masked entries.
        String[] table = new String[159];
        // Next free slot in table. It advances once for each entry read, across both blocks.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Only the first entry of a block has a length fixed here. Every later entry's length is
        // the character just before it in the data.
        int partLength = 11;
        // XOR key applied by unmask to every entry of the first block. The second block uses 71.
        int key = 95;
        boolean lastBlock = false;
        // Starts at -1 so that the pos++ at the top of the loop lands on 0 for the first entry.
        // For every later entry, the same increment steps over the length character.
        int pos = -1;
        while (true) {
            pos++;
            // Trace for the first entry: pos 0 and length 11 take characters 0 to 10. pos becomes
            // 11, the character there gives the next length, and the next pass starts reading at
            // 12.
            String part = data.substring(pos, pos + partLength);
            table[count++] = unmask(part, key);
            pos += partLength;
            // A position still inside the data means another entry follows, and the character at
            // pos is its length.
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // The loop ends only after the second block has been read. The first time the data
            // runs out, it switches blocks instead.
            if (lastBlock) {
                break;
            }
            // Sets up the second block: new data, a first length of '&' (used as its code value,
            // 38), key 71, and pos reset to -1 so reading starts at 0 again.
            data = "";
            dataLength = data.length();
            partLength = '&';
            key = 71;
            lastBlock = true;
            pos = -1;
        }
        // Both arrays must be assigned before the first decode call below, since decode reads
        // encodedStrings and fills decodedStrings. decodeShifts is declared above this block, so
        // its initializer has already run.
        encodedStrings = table;
        decodedStrings = new String[159];

        // These constants and the loggers depend on the table, so they can only be set after the
        // loop. Moving them above it would make decode read a null array.
        reservedName = decode(-31459, 13168);
        reservedValue = decode(-31355, 19166);
        exportedName = decode(-31305, -14411);
        exportedValue = decode(-31252, -4656);
        logger = ProxyLogger.getLogger(decode(-31246, 17686));
        errorLogger = ProxyLogger.getLogger(decode(-31318, 22713));
        // Hands a table string to SystemConfig.apply once, when the class loads, before any
        // instance exists.
        SystemConfig.apply(decode(-31469, -3006));
        // Sends output from the proxy-search library's own Logger to a LogBackend, so that
        // library's messages reach this program's logging.
        Logger.setBackend(new LogBackend());
    }

    /**
     * Assigned only by testProxy when a test gets status 200, and never cleared in this class.
     * resolveProxy returns it after a successful search.
     */
    private ProxyConfig currentProxy = null;
    /**
     * Filled by hasProxyConfig from the settings, with 0 for a missing key. They bound the
     * numbered-entry loops in loadCredentials and searchPacScripts. httpCredentialCount and
     * socksCredentialCount also bound the HTTP and SOCKS host checks.
     */
    private int httpCredentialCount = 0, socksCredentialCount = 0, pacUrlCount = 0, pacFileCount = 0;
    /**
     * hasProxyConfig only ever sets these to true, and nothing here resets them. Once set, they
     * stay set for the life of the instance. loadProxyList does nothing unless hasProxySettings is
     * true.
     */
    private boolean hasProxySettings = false, hasCredentialSettings = false;
    /**
     * Null until loadCredentials creates both lists. listProxies loops over them to build one
     * extra candidate per stored credential.
     */
    private List<UsernamePasswordCredentials> httpCredentials = null;
    private List<UsernamePasswordCredentials> socksCredentials = null;
    /**
     * True when assertions are off for this class. The constructor uses it to imitate an assert
     * statement.
     */
    static final boolean assertionsDisabled = !ProxyHttpClient.class.desiredAssertionStatus();

    public ProxyHttpClient(ConfigStore settings) {
        // Throws AssertionError only when assertions are enabled. With them off, a null settings
        // fails one line later at getName with a NullPointerException.
        if (!assertionsDisabled && settings == null) {
            throw new AssertionError();
        }
        // The log call dereferences settings before the field is assigned, so a null argument
        // fails here rather than during a later request.
        logger.debug(decode(-31338, 20983) + settings.getName());

        this.settings = settings;
    }

    /**
     * Builds the client for httpGet. It returns null for a null proxy. Otherwise it sets the
     * connect timeout, sends requests through the HTTP proxy with credentials scoped to it, uses
     * an SslSocksSocketFactory when a SOCKS proxy is present, and binds to a configured local
     * address. If anything throws, it logs the error and returns a plain default client, so a
     * non-null proxy always yields some client.
     */
    private CloseableHttpClient buildClient(int timeout, ProxyConfig proxy) {
        CloseableHttpClient httpClient = null;
        try {
            final HttpClientBuilder builder = HttpClientBuilder.create();
            final RequestConfig.Builder rbuilder = RequestConfig.custom();

            SslSocksSocketFactory sslsf = null;
            // The SSLContext is requested by a protocol name from the table before the null check.
            // A missing protocol raises NoSuchAlgorithmException, which goes to the catch-all
            // below.
            SSLContext sslContext = SSLContext.getInstance(decode(-31302, -18190));

            // This return comes before the timeout, proxy and binding setup, so a null proxy gets
            // no client at all.
            if (proxy == null) {
                return httpClient;
            }
            if (proxy.getSocksProxy() != null) {
                sslsf = new SslSocksSocketFactory(sslContext);
            }


            // Only 1 to 360 seconds are kept. For example, a timeout of 0 or 400 becomes 30, which
            // later becomes 30000 ms.
            if (timeout < 1 || timeout > 360) {
                timeout = defaultTimeout; // set default timeout
            }


            if (proxy.getHttpProxy() != null) {
                logger.debug(decode(-31294, 10880) + proxy.getHttpProxy().getHostName());
                if (proxy.getHttpUsername() != null) {
                    logger.debug(decode(-31297, 15758) + proxy.getHttpUsername());
                    // The AuthScope limits the credentials to the proxy's host and port, so they
                    // are offered only when that proxy challenges.
                    CredentialsProvider credsProvider = new BasicCredentialsProvider();
                    credsProvider.setCredentials(
                            new AuthScope(proxy.getHttpProxy().getHostName(), proxy.getHttpProxy().getPort()),
                            new UsernamePasswordCredentials(proxy.getHttpUsername(), proxy.getHttpPassword()));
                    builder.setDefaultCredentialsProvider(credsProvider);
                }

                // The route planner sends every request through the HTTP proxy, whatever the
                // target host.
                DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(
                        proxy.getHttpProxy());
                builder.setRoutePlanner(routePlanner);
            }
            try {
                // The same key is checked and then read three times. An IPv4 literal is used
                // directly. Any other value goes through InetAddress.getAllByName, and its first
                // result becomes the local bind address.
                if (settings.contains(decode(-31260, -24670))) {
                    logger.debug(decode(-31319, -18961) + settings.getString(decode(-31260, -24670)));
                    if (InetAddressUtils.isIPv4Address(settings.getString(decode(-31260, -24670)))) {
                        // Port 0 only fills the wrapper's required port. Only the parsed address
                        // is kept for binding.
                        rbuilder.setLocalAddress(new InetSocketAddress(settings
                                .getString(decode(-31260, -24670)), 0).getAddress());
                    } else {
                        rbuilder.setLocalAddress(InetAddress.getAllByName(settings
                                .getString(decode(-31260, -24670)))[0]);
                    }
                }
            } catch (ProxyException e) {
                // A settings or lookup failure is only logged. The client is still built, just
                // without a local address.
                logger.error(decode(-31334, 20222), e);
            } catch (UnknownHostException e) {
                logger.error(decode(-31334, 20222), e);
            }
            // The timeout is given in seconds and the builder expects milliseconds, so 30 becomes
            // 30000.
            rbuilder.setConnectTimeout(timeout * 1000).build();


            // The SSL-over-SOCKS socket factory is installed only when a SOCKS proxy was
            // configured.
            if (sslsf != null) {
                builder.setSSLSocketFactory(sslsf);
            }

            // The request config now holds the connect timeout and any local address, and applies
            // to every request this client sends.
            builder.setDefaultRequestConfig(rbuilder.build());
            httpClient = builder.build();
            logger.debug(decode(-31269, -29270)
                    + httpClient.toString());
        } catch (Exception e) {
            // Any exception, including one from SSLContext.getInstance, gives the caller a default
            // client without proxy, timeout or binding instead of an error.
            logger.error(decode(-31237, 20094), e);
            return HttpClientBuilder.create().build();
        }
        return httpClient;
    }

    /**
     * Builds the client for the POST methods. Unlike buildClient, it sets no timeout, and it sends
     * SOCKS traffic through a pooling connection manager whose only socket factory is
     * SocksSocketFactory. It returns null for a null proxy and also when reading the bind setting
     * throws ProxyException or the host lookup fails, because the builder is only built inside the
     * try. Callers check for null.
     */
    private CloseableHttpClient createClient(ProxyConfig proxy) {
        CloseableHttpClient httpClient = null;
        final HttpClientBuilder builder = HttpClientBuilder.create();
        final RequestConfig.Builder rbuilder = RequestConfig.custom();


        if (proxy == null) {
            return httpClient;
        }

        if (proxy.getHttpProxy() != null) {
            logger.debug(decode(-31309, 31563));
            // HTTP proxy credentials are scoped to the proxy's host and port, as in buildClient.
            if (proxy.getHttpUsername() != null) {
                logger.debug(decode(-31256, -32277) + proxy.getHttpUsername());
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                credsProvider.setCredentials(
                        new AuthScope(proxy.getHttpProxy().getHostName(), proxy.getHttpProxy().getPort()),
                        new UsernamePasswordCredentials(proxy.getHttpUsername(), proxy.getHttpPassword()));
                builder.setDefaultCredentialsProvider(credsProvider);
            }
            DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(
                    proxy.getHttpProxy());
            builder.setRoutePlanner(routePlanner);
        }

        if (proxy.getSocksProxy() != null) {
            logger.debug(decode(-31323, -23089) + proxy.getSocksProxy().getHostName() + "" + proxy.getSocksProxy().getPort());
            InetSocketAddress socksaddr = new InetSocketAddress(
                    proxy.getSocksProxy().getHostName(), proxy.getSocksProxy().getPort());
            HttpClientContext context = HttpClientContext.create();
            context.setAttribute(decode(-31307, 19495), socksaddr);
            // each request carries the proxy address to the SOCKS socket factory
            builder.addInterceptorFirst((HttpRequestInterceptor) (request, requestContext) -> requestContext.setAttribute(decode(-31307, 19495), socksaddr));
            // The registry holds a single scheme name from the table, mapped to
            // SocksSocketFactory. Connections made by this client for that scheme are opened
            // through the SOCKS factory.
            Registry<ConnectionSocketFactory> reg = RegistryBuilder
                    .<ConnectionSocketFactory>create()
                    .register(decode(-31480, -32735), new SocksSocketFactory()).build();
            builder.setConnectionManager(new PoolingHttpClientConnectionManager(reg));
            if (proxy.getSocksUsername() != null) {
                // This replaces the JVM-wide default Authenticator, so every later connection in
                // the process that asks for authentication gets these SOCKS credentials.
                Authenticator.setDefault(new ProxyAuthenticator(proxy.getSocksUsername(), proxy.getSocksPassword()));
            }
        }
        try {
            // The binding logic matches buildClient, but here a failure skips the build, so the
            // method returns null.
            if (settings.contains(decode(-31352, -12266))) {
                logger.debug(decode(-31464, 6009) + settings.getString(decode(-31260, -24670)));
                if (InetAddressUtils.isIPv4Address(settings.getString(decode(-31260, -24670)))) {
                    rbuilder.setLocalAddress(new InetSocketAddress(settings
                            .getString(decode(-31260, -24670)), 0).getAddress());
                } else {
                    rbuilder.setLocalAddress(InetAddress.getAllByName(settings
                            .getString(decode(-31260, -24670)))[0]);
                }
            }
            // Building inside the try means a caught settings or lookup failure leaves httpClient
            // null, which callers treat as no client.
            builder.setDefaultRequestConfig(rbuilder.build());
            httpClient = builder.build();
        } catch (ProxyException e) {
            logger.error(decode(-31331, 4147), e);
        } catch (UnknownHostException e) {
            logger.error(decode(-31334, 20222), e);
        }

        return httpClient;
    }

    /**
     * Sends a GET to one of two table prefixes, chosen by adapter, followed by path, and returns
     * the response body. BasicResponseHandler turns a status of 300 or higher into an
     * HttpResponseException. That exception and other I/O errors reach the caller. The client from
     * buildClient is closed when the method leaves.
     */
    public String httpGet(ProxyConfig proxy, String path, int timeout, boolean adapter) throws ClientProtocolException, IOException {
        String content;
        try (CloseableHttpClient httpClient = buildClient(timeout, proxy)) {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            HttpGet httpGet;
            if (adapter) {
                logger.info(decode(-31322, -22370));
                httpGet = new HttpGet(decode(-31304, 7300) + path);
            } else {
                logger.info(decode(-31283, 29321));
                httpGet = new HttpGet(decode(-31287, 7149) + path);
            }
            HttpClientContext context = null;

            // For a SOCKS proxy, a per-request context carries the proxy address under a table
            // key. That context is passed to execute below, and execute makes it available to the
            // connection's socket factory.
            if (proxy.getSocksProxy() != null) {
                logger.debug(decode(-31320, 3721) + proxy.getSocksProxy().getHostName() + "" + proxy.getSocksProxy().getPort());
                InetSocketAddress socksaddr = new InetSocketAddress(
                        proxy.getSocksProxy().getHostName(), proxy.getSocksProxy().getPort());
                context = HttpClientContext.create();
                context.setAttribute(decode(-31341, -1386), socksaddr);
                if (proxy.getSocksUsername() != null) {
                    // Replaces the JVM-wide default Authenticator, as in createClient.
                    Authenticator.setDefault(new ProxyAuthenticator(proxy.getSocksUsername(), proxy.getSocksPassword()));
                }
            }
            logger.debug(decode(-31457, -31838) + httpGet.getRequestLine().getUri());

            // With no SOCKS proxy, the context stays null and execute uses a fresh default
            // context.
            content = httpClient.execute(httpGet, responseHandler, context);

        }

        return content;
    }

    /**
     * Puts content directly into the request URL after a host from the settings (with a table
     * default) and a table path; no body is sent. It returns true only when the response body
     * starts with a table prefix. A null client, any other body, or any exception gives false. An
     * error status reaches the catch through BasicResponseHandler.
     */
    public boolean postMessage(ProxyConfig proxy, String content) {
        boolean outcome = false;

        String host = this.settings.getStringOrDefault(decode(-31290, 15353), decode(-31462, -1087));
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        try {
            HttpPost httppost = new HttpPost(host + decode(-31264, -17654) + content);

            CloseableHttpClient httpClient = createClient(proxy);
            if (httpClient != null) {
                logger.debug(decode(-31265, -19623) + httppost.getRequestLine().getUri());
                String responseBody = httpClient.execute(httppost,
                        responseHandler);
                // The success test is a prefix match on the raw body, so text after the prefix
                // does not matter.
                if (responseBody.startsWith(decode(-31271, -15633))) {
                    logger.info(decode(-31259, -27083)
                            + responseBody + decode(-31277, 30441));
                    outcome = true;
                } else {
                    outcome = false;
                }
            } else {
                outcome = false;
            }
        } catch (Exception e) {
            // Every failure is logged twice, once as a warning with its message and once at error
            // level with the stack trace.
            logger.warn(decode(-31482, -17159) + e.getMessage() + "");
            logger.error(decode(-31280, -1141), e);
        }
        return outcome;
    }

    /**
     * Sends adapterFile as the POST body to a fixed path under the configured host. It returns
     * true only when the reply starts with the success prefix. An error status is caught as
     * HttpResponseException and its code is logged.
     */
    public boolean uploadFile(ProxyConfig proxy, File adapterFile) {
        boolean outcome = false;

        String host = this.settings.getStringOrDefault(decode(-31311, -7007), decode(-31267, 10739));
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        try {
            HttpPost httppost = new HttpPost(host + decode(-31353, -6575));

            // FileEntity streams the file when the request is sent, so a missing or unreadable
            // file fails during execute and is logged by the catch-all.
            FileEntity reqEntity = new FileEntity(adapterFile);
            httppost.setEntity(reqEntity);

            CloseableHttpClient httpClient = createClient(proxy);
            if (httpClient != null) {
                logger.debug(decode(-31457, -31838) + httppost.getRequestLine().getUri());
                String responseBody = httpClient.execute(httppost,
                        responseHandler);
                if (responseBody.startsWith(decode(-31327, -2973))) {
                    logger.info(decode(-31488, 14232)
                            + responseBody + decode(-31244, -20200));
                    outcome = true;
                } else {
                    logger.warn(decode(-31243, -17214)
                            + responseBody + decode(-31244, -20200));
                    outcome = false;
                }
            } else {
                outcome = false;
            }
        } catch (HttpResponseException e) {
            logger.warn(decode(-31316, 5719) + e.getMessage() + decode(-31245, -21011) + e.getStatusCode() + decode(-31244, -20200));
            outcome = false;
        } catch (Exception e) {
            logger.warn(decode(-31316, 5719) + e.getMessage() + "");
            logger.error(decode(-31280, -1141), e);
        }
        return outcome;

    }

    /**
     * Like uploadFile, but the path ends with useHost. The client is closed by try-with-resources,
     * which skips the close when createClient returned null. In that case outcome stays false.
     */
    public boolean uploadFileTo(ProxyConfig proxy, File adapterFile, String useHost) {
        boolean outcome = false;
        String host = this.settings.getStringOrDefault(decode(-31311, -7007), decode(-31267, 10739));
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        try {
            HttpPost httppost = new HttpPost(host + decode(-31281, 23919) + useHost);
            FileEntity reqEntity = new FileEntity(adapterFile);
            httppost.setEntity(reqEntity);

            try (CloseableHttpClient httpClient = createClient(proxy)) {
                if (httpClient != null) {
                    logger.debug(decode(-31457, -31838) + httppost.getRequestLine().getUri());
                    String responseBody = httpClient.execute(httppost,
                            responseHandler);
                    // The body is trimmed only for logging. The prefix test uses the untrimmed
                    // body.
                    if (responseBody.startsWith(decode(-31327, -2973))) {
                        logger.info(decode(-31488, 14232)
                                + responseBody.trim() + decode(-31244, -20200));
                        outcome = true;
                    } else {
                        logger.warn(decode(-31254, 20939)
                                + responseBody.trim() + decode(-31244, -20200));
                        outcome = false;
                    }
                }
            }
        } catch (HttpResponseException e) {
            logger.warn(decode(-31316, 5719) + e.getMessage() + decode(-31340, 23167) + e.getStatusCode() + decode(-31244, -20200));
        } catch (Exception e) {
            logger.warn(decode(-31316, 5719) + e.getMessage() + "");
            logger.error(decode(-31280, -1141), e);
        }
        return outcome;
    }

    /**
     * Posts content as a string entity to the configured host plus a table path plus targetUrl,
     * and returns the response body. On failure it returns a table string instead of throwing. Two
     * specific exception messages, matched case-insensitively, map to one fixed reply. Any other
     * failure maps to an error text followed by the server address.
     */
    public String postBody(ProxyConfig proxy, String content, String targetUrl) {

        String host = this.settings.getStringOrDefault(decode(-31292, 28794), decode(-31466, -21343));
        String responseString = "";
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        try {
            HttpPost httppost = new HttpPost(host + decode(-31321, -13553) + targetUrl);
            // StringEntity(String) sends text/plain in ISO-8859-1, so characters outside that
            // charset are not sent as written.
            StringEntity reqEntity = new StringEntity(content);
            httppost.setEntity(reqEntity);

            try (CloseableHttpClient httpClient = createClient(proxy)) {
                if (httpClient != null) {
                    logger.debug(decode(-31457, -31838) + httppost.getRequestLine().getUri());
                    String responseBody = httpClient.execute(httppost,
                            responseHandler);
                    responseString = responseBody;
                }
            }
        } catch (Exception e) {
            // The null check matters because many exceptions carry no message, and
            // equalsIgnoreCase would otherwise be called on null.
            if (e.getMessage() != null
                    && (e.getMessage().equalsIgnoreCase(decode(-31471, -23992)) || e
                        .getMessage().equalsIgnoreCase(decode(-31325, -12731)))) {
                logger.debug(decode(-31274, 16152));
                responseString = decode(-31239, -22729);
            } else {
                logger.info(decode(-31474, 25084)
                        + this.settings.getServerAddress());
                logger.error(decode(-31280, -1141), e);
                responseString = decode(-31300, 142) + this.settings.getServerAddress();
            }
        }

        return responseString;
    }

    /**
     * Sends content as part of the URL after replacing each space with '+', so "a b c" becomes
     * "a+b+c". Other characters are left as they are. The response body is logged and returned.
     * Failures return a table string: one fixed text for two known messages, otherwise an error
     * text with the server address.
     */
    public String postCommand(ProxyConfig config, String content) {
        String strResult = "";

        String host = this.settings.getStringOrDefault(decode(-31250, -15170), decode(-31479, 10925));
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        try {
            HttpPost httppost = new HttpPost(host + decode(-31347, -22552) + content.replace(' ', '+'));

            try (CloseableHttpClient httpClient = createClient(config)) {
                if (httpClient != null) {
                    String res = httpClient.execute(httppost, responseHandler);
                    // When the separator test passes, the body is split once into two parts. The
                    // first part picks the log level (warn, debug, or info by default) and only
                    // the second part is logged. The full body is still returned.
                    if (res.indexOf("") != -1) {
                        String[] arrTemp = res.split("", 2);
                        if (arrTemp[0].equalsIgnoreCase(decode(-31481, 5616))) {
                            logger.warn(arrTemp[1]);
                        } else if (arrTemp[0].equalsIgnoreCase(decode(-31460, 19203))) {
                            logger.debug(arrTemp[1]);
                        } else {
                            logger.info(arrTemp[1]);
                        }

                    } else {
                        logger.info(res);
                    }
                    strResult = res;
                }
            }
        } catch (Exception e) {
            // Two known exception messages, compared case-insensitively, are logged at debug level
            // only. Anything else is logged with its stack trace.
            if (e.getMessage() != null
                    && (e.getMessage().equalsIgnoreCase(decode(-31333, 6361)) || e
                        .getMessage().equalsIgnoreCase(decode(-31293, -4972)))) {
                logger.debug(decode(-31354, 12386));
                strResult = decode(-31274, 16152);
            } else {
                logger.info(decode(-31336, 10153)
                        + this.settings.getServerAddress());
                logger.error(decode(-31270, -18190), e);
                strResult = decode(-31474, 25084) + this.settings.getServerAddress();
            }
        }
        return strResult;
    }

    /**
     * Decides whether a ProxyConfig reaches the target by sending a GET to proxyHost plus
     * proxyPath through it. Only status 200 counts, and it also stores proxyConfig in
     * currentProxy. A config with neither proxy set tests a direct connection. proxyHost must
     * already be set by resolveProxy. Every exception leads to false.
     */
    private boolean testProxy(ProxyConfig proxyConfig) {
        boolean result = false;
        HttpResponse httpResponse = null;
        HttpClientContext context = null;

        try {

            final HttpClientBuilder builder = HttpClientBuilder.create();
            final RequestConfig.Builder rbuilder = RequestConfig.custom();

            // The HTTP proxy route and scoped credentials are set up as in createClient.
            if (proxyConfig.getHttpProxy() != null) {

                logger.debug(decode(-31344, -32053));
                if (proxyConfig.getHttpUsername() != null) {
                    logger.debug(decode(-31297, 15758) + proxyConfig.getHttpUsername());
                    CredentialsProvider credsProvider = new BasicCredentialsProvider();
                    credsProvider.setCredentials(
                            new AuthScope(proxyConfig.getHttpProxy().getHostName(), proxyConfig.getHttpProxy().getPort()),
                            new UsernamePasswordCredentials(proxyConfig.getHttpUsername(), proxyConfig.getHttpPassword()));
                    builder.setDefaultCredentialsProvider(credsProvider);
                }
                DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(
                        proxyConfig.getHttpProxy());
                builder.setRoutePlanner(routePlanner);
            }

            // The SOCKS address is passed through a per-request context given to execute below,
            // not through an interceptor as in createClient.
            if (proxyConfig.getSocksProxy() != null) {
                logger.debug(decode(-31320, 3721) + proxyConfig.getSocksProxy().getHostName() + "" + proxyConfig.getSocksProxy().getPort());
                InetSocketAddress socksaddr = new InetSocketAddress(
                        proxyConfig.getSocksProxy().getHostName(), proxyConfig.getSocksProxy().getPort());
                context = HttpClientContext.create();
                context.setAttribute(decode(-31341, -1386), socksaddr);
                Registry<ConnectionSocketFactory> reg = RegistryBuilder
                        .<ConnectionSocketFactory>create()
                        .register(decode(-31480, -32735), new SocksSocketFactory()).build();
                PoolingHttpClientConnectionManager connMan = new PoolingHttpClientConnectionManager(
                        reg);
                builder.setConnectionManager(connMan);

                if (proxyConfig.getSocksUsername() != null) {
                    // Sets the JVM-wide default Authenticator, so SOCKS credentials from one test
                    // stay in effect for later tests and connections.
                    Authenticator.setDefault(new ProxyAuthenticator(proxyConfig.getSocksUsername(), proxyConfig.getSocksPassword()));
                }
            }

            // Binds to the configured local address as in buildClient. A lookup failure here is
            // caught by the outer catch and the test fails.
            if (settings.contains(decode(-31260, -24670))) {
                logger.debug(decode(-31319, -18961) + settings.getString(decode(-31260, -24670)));
                if (InetAddressUtils.isIPv4Address(settings
                        .getString(decode(-31260, -24670)))) {
                    rbuilder.setLocalAddress(new InetSocketAddress(settings
                            .getString(decode(-31260, -24670)), 0).getAddress());
                } else {
                    rbuilder.setLocalAddress(InetAddress.getAllByName(settings
                            .getString(decode(-31260, -24670)))[0]);
                }
            }
            builder.setDefaultRequestConfig(rbuilder.build());

            try (CloseableHttpClient httpClient = builder.build()) {
                HttpGet httpGet = null;
                // The request URL is proxyHost alone, or proxyHost plus proxyPath. A path that
                // does not end with the table suffix gets an extra part appended.
                if (proxyPath == "") {
                    httpGet = new HttpGet(proxyHost + "");
                } else {
                    if (proxyPath.endsWith(decode(-31258, 9344))) {
                        httpGet = new HttpGet(proxyHost
                                + "" + proxyPath);
                    } else {
                        httpGet = new HttpGet(proxyHost
                                + "" + proxyPath + "");
                    }
                }
                logger.debug(decode(-31241, -15177)
                        + httpGet.getRequestLine());
                logger.debug(decode(-31351, 32078) + proxyConfig.getSocksProxy()
                        + decode(-31248, 19412) + proxyConfig.getHttpProxy());
                logger.debug(decode(-31342, -5672) + proxyHost);
                // Without a SOCKS proxy there is no context, so the plain execute overload is
                // used.
                if (context == null) {
                    httpResponse = httpClient.execute(httpGet);
                } else {
                    httpResponse = httpClient.execute(httpGet, context);
                }
            }


            // The status line is read after the client has closed. The response object already
            // holds the parsed status line, so it can still be read.
            logger.debug(decode(-31348, -20118) + httpResponse.getStatusLine()
                    + decode(-31247, 6697)
                    + httpResponse.getStatusLine().getReasonPhrase() + decode(-31350, -21054));
            // Only an exact 200 counts. A 204 or a 302 to a login page makes the candidate fail.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = true;
                currentProxy = proxyConfig;
            } else {
                result = false;
                // A particular reason phrase is only logged, with the server address. The result
                // stays false.
                if (httpResponse.getStatusLine().getReasonPhrase().equalsIgnoreCase(decode(-31262, -21040))) {
                    logger.debug(decode(-31257, 2018) + this.settings.getServerAddress());
                }
            }

        } catch (Exception e) {
            // An exception without a message is logged with its stack trace. One known message is
            // logged quietly at debug level. Every other exception is logged at error level and
            // leads to the false result.
            if (e.getMessage() == null) {
                logger.error(decode(-31346, 29542),
                        e);
                return false;
            }
            if (e.getMessage().equalsIgnoreCase(decode(-31349, 26455))) {
                logger.debug(decode(-31298, 27873) + this.settings.getServerAddress());
                return false;
            }
            logger.error(decode(-31278, -17273), e);

        }


        return result;
    }

    /**
     * Expands one proxy into candidates, the bare proxy first and then one copy for each stored
     * credential of the matching type. For example, an HTTP proxy with two stored HTTP credentials
     * gives three configs: none, first, second. Stack extends Vector, so index order equals push
     * order and the credential-free config is tried first. Any other type, such as DIRECT, yields
     * just the single empty config, which tests a direct connection.
     */
    private List<ProxyConfig> listProxies(Proxy proxy) {
        Stack<ProxyConfig> configs = new Stack<>();
        ProxyConfig proxyConfig = newProxyConfig(proxy);
        configs.push(proxyConfig);

        if (proxy.type() == Proxy.Type.HTTP) {

            // httpCredentials is null until loadCredentials has run, so an HTTP proxy reaching
            // this loop before then ends in a NullPointerException.
            for (int i = 0; i < httpCredentials.size(); ++i) {
                ProxyConfig config = newProxyConfig(proxy);
                logger.debug(httpCredentials.get(i).getUserName());
                config.setHttpUsername(httpCredentials.get(i).getUserName());
                config.setHttpPassword(httpCredentials.get(i).getPassword());
                configs.push(config);
            }

        }

        if (proxy.type() == Proxy.Type.SOCKS) {

            for (int i = 0; i < socksCredentials.size(); ++i) {
                ProxyConfig config = newProxyConfig(proxy);
                logger.debug(socksCredentials.get(i).getUserName());
                config.setSocksUsername(socksCredentials.get(i).getUserName());
                config.setSocksPassword(socksCredentials.get(i).getPassword());
                configs.push(config);
            }
        }

        return configs;
    }

    /**
     * Copies a java.net.Proxy into a new ProxyConfig. SOCKS becomes a SOCKS address, and HTTP
     * becomes an HttpHost with a scheme from the table. Other types leave both unset, which means
     * direct. getHostName may perform a reverse lookup when the address was created from an IP.
     */
    private ProxyConfig newProxyConfig(Proxy proxy) {
        ProxyConfig config = new ProxyConfig();

        if (proxy.type() == Proxy.Type.SOCKS) {
            InetSocketAddress addr = (InetSocketAddress) proxy.address();
            config.setSocksProxy(new InetSocketAddress(addr.getHostName(), addr
                    .getPort()));
        }
        if (proxy.type() == Proxy.Type.HTTP) {
            InetSocketAddress addr = (InetSocketAddress) proxy.address();
            config.setHttpProxy(new HttpHost(addr.getHostName(), addr.getPort(), decode(-31261, 22197)));
        }
        return config;
    }

    /**
     * Tries WPAD only when a settings key is absent or empty. It asks the WPAD selector for
     * proxies for a URI built from a table prefix and the target host, and tests each result
     * without credentials until one succeeds. Any exception, including a null proxyHost, is logged
     * and gives false.
     */
    private boolean searchWpad() {
        boolean proxyFound = false;
        WpadProxySearchStrategy wpadSearchStragteg = new WpadProxySearchStrategy();
        logger.debug(decode(-31473, 594));

        try {
            if (!settings.contains(decode(-31289, -17030))
                    || settings.getString(decode(-31289, -17030)).equalsIgnoreCase("")) {
                ProxySelector proxySelecter = wpadSearchStragteg.getProxySelector();
                if (proxySelecter != null) {
                    List<Proxy> listProxies = proxySelecter.select(new URI(
                            decode(-31253, 12856) + proxyHost.getHostName()));

                    // Test every result
                    for (int i = 0; !proxyFound && i < listProxies.size(); ++i) {

                        proxyFound = testProxy(newProxyConfig(listProxies
                                .get(i)));
                    }
                }
            }
        } catch (Exception e) {

            logger.error(decode(-31468, -32598), e);
        }
        return proxyFound;

    }

    /**
     * Asks the platform's proxy sources for proxies to the target host. Windows uses the IE and
     * then Java settings. Linux uses GNOME, KDE and then Firefox. Other platforms use the
     * library's OS default. Each returned proxy is expanded by listProxies into credential
     * variants, and testing stops at the first success.
     */
    private boolean searchOsProxy() {
        boolean proxyFound = false;
        ProxySearch proxySearch = new ProxySearch();
        logger.debug(decode(-31238, 11964));
        if (PlatformUtil.getCurrentPlattform() == PlatformUtil.Platform.WIN) {
            proxySearch.addStrategy(ProxySearch.Strategy.IE);
            proxySearch.addStrategy(ProxySearch.Strategy.JAVA);
        } else if (PlatformUtil.getCurrentPlattform() == PlatformUtil.Platform.LINUX) {
            proxySearch.addStrategy(ProxySearch.Strategy.GNOME);
            proxySearch.addStrategy(ProxySearch.Strategy.KDE);
            proxySearch.addStrategy(ProxySearch.Strategy.FIREFOX);
        } else {
            proxySearch.addStrategy(ProxySearch.Strategy.OS_DEFAULT);
        }
        try {
            ProxySelector proxySelecter = proxySearch.getProxySelector();
            if (proxySelecter != null) {
                // The URI combines a table prefix with the target host, so the selector answers
                // for that one destination.
                List<Proxy> listProxies = proxySelecter.select(new URI(
                        decode(-31253, 12856) + proxyHost.getHostName()));
                // Test every result
                for (int i = 0; !proxyFound && i < listProxies.size(); ++i) {
                    // create several proxyConfig out of one system proxy with different
                    // credentials
                    List<ProxyConfig> proxyConfigs = listProxies(listProxies.get(i));
                    if (proxyConfigs != null) {
                        for (int j = 0; !proxyFound && j < proxyConfigs.size(); ++j) {
                            logger.debug(decode(-31483, -28718) + proxyConfigs.get(j).getHttpProxy() + decode(-31478, -3578) + proxyConfigs.get(j).getSocksProxy());
                            logger.debug(decode(-31296, 14971) + proxyConfigs.get(j).getHttpUsername());
                            proxyFound = testProxy(proxyConfigs.get(j));
                        }
                    }
                }
            } else {
                logger.debug(decode(-31485, -24081));
            }

        } catch (Exception e) {
            logger.error(decode(-31324, -23307), e);
        }

        return proxyFound;
    }

    /**
     * Collects proxies from every configured PAC file and then every PAC URL, using numbered keys
     * from 1 to each count. With two files and one URL, that is files 1 and 2, then URL 1. A
     * missing key is skipped. A script that fails to load or evaluate is logged and skipped. All
     * results go into one list, which is tested through listProxies variants until one succeeds.
     */
    private boolean searchPacScripts() {
        boolean proxyFound = false;
        List<Proxy> listProxies = null;

        logger.debug(decode(-31475, -23333) + (pacFileCount + pacUrlCount) + "");
        // Both counts come from hasProxyConfig. When they sum to zero, nothing is read and the
        // result is false.
        if (pacFileCount + pacUrlCount > 0) {
            try {
                for (int i = 1; i <= pacFileCount; ++i) {
                    if (settings.contains(decode(-31461, -27245) + i)) {
                        logger.debug(decode(-31279, 22399)
                                + settings.getString(decode(-31266, 6336) + i));
                        try {
                            PacScriptFile scriptSource = new PacScriptFile(settings.getFile(decode(-31266, 6336) + i));
                            PacProxySelector proxySelector = new PacProxySelector(scriptSource);
                            // The first successful script's result becomes the list. Each later
                            // result is appended, so proxies keep file order and then URL order.
                            if (listProxies == null) {
                                listProxies = proxySelector.select(new URI(decode(-31470, -31750) + proxyHost.getHostName()));
                            } else {
                                // Merge list from different file
                                listProxies.addAll(proxySelector.select(new URI(decode(-31253, 12856) + proxyHost.getHostName())));
                            }
                        } catch (Exception e1) {
                            logger.error(decode(-31286, 4750)
                                    + settings.getString(decode(-31266, 6336) + i), e1);
                            continue;
                        }
                    }
                }

                for (int i = 1; i <= pacUrlCount; ++i) {
                    if (settings.contains(decode(-31487, 13213) + i)) {
                        try {
                            logger.debug(decode(-31356, 26086)
                                    + settings.getString(decode(-31476, -17978) + i));
                            UrlPacScriptSource scriptSource = new UrlPacScriptSource(
                                    settings.getString(decode(-31476, -17978) + i));
                            PacProxySelector proxySelector = new PacProxySelector(
                                    scriptSource);
                            if (listProxies == null) {
                                listProxies = proxySelector.select(new URI(
                                        decode(-31253, 12856) + proxyHost.getHostName()));
                            } else {
                                // Merge list from different file
                                listProxies.addAll(proxySelector.select(new URI(
                                        decode(-31253, 12856) + proxyHost.getHostName())));
                            }
                        } catch (Exception e1) {
                            logger.error(decode(-31303, 2503)
                                    + settings.getString(decode(-31476, -17978) + i), e1);
                            continue;
                        }
                    }
                }

                // The list stays null when no script produced a result, and then nothing is
                // tested.
                if (listProxies != null) {
                    logger.debug(decode(-31282, 25542) + listProxies.size());
                    // Test every result
                    for (int i = 0; !proxyFound && i < listProxies.size(); ++i) {
                        List<ProxyConfig> proxyConfigs = listProxies(listProxies.get(i));
                        // create several proxyConfig out of one system proxy with different credentials
                        for (int j = 0; !proxyFound && j < proxyConfigs.size(); ++j) {
                            logger.debug(decode(-31301, 18293) + proxyConfigs.get(j).getHttpProxy() + decode(-31312, -24860) + proxyConfigs.get(j).getSocksProxy());
                            logger.debug(decode(-31273, 3302) + proxyConfigs.get(j).getHttpUsername());
                            proxyFound = testProxy(proxyConfigs.get(j));
                        }
                    }
                }
            } catch (Exception e) {
                logger.error(decode(-31233, -1689), e);
            }

        } else {
            logger.debug(decode(-31242, 30882));
            return false;
        }
        return proxyFound;

    }

    /**
     * Tests the numbered HTTP and SOCKS proxies written in the settings. With no HTTP entries,
     * each SOCKS proxy is tested alone. Otherwise each HTTP proxy is tested alone when there are
     * no SOCKS entries, or paired with every SOCKS proxy in turn. It returns true on the first
     * 200, and false when hasProxySettings is unset or nothing succeeds.
     */
    private boolean loadProxyList() {
        // A single ProxyConfig is reused and overwritten for every candidate. On success,
        // testProxy keeps this same object as currentProxy.
        ProxyConfig proxyConfig = new ProxyConfig();

        if (hasProxySettings) {
            logger.debug(decode(-31284, -15873));
            try {
                int httpProxyCount = settings.getIntOrDefault(decode(-31313, -15050), 0);
                int socksProxyCount = settings.getIntOrDefault(decode(-31255, -21339), 0);
                int configuredHttpCount = httpProxyCount;
                // Each numbered entry from 1 to the configured count that has no host key lowers
                // the count by one. For example, 3 configured with one host missing leaves 2.
                for (int i = 1; i <= configuredHttpCount; ++i) {
                    if (settings
                            .getStringOrDefault(decode(-31251, -1263) + i
                                    + decode(-31330, -21007), null) == null) {
                        httpProxyCount--;
                    }
                }

                int configuredSocksCount = socksProxyCount;
                for (int i = 1; i <= configuredSocksCount; ++i) {
                    if (settings
                            .getStringOrDefault(decode(-31276, 30889) + i
                                    + decode(-31308, -15994), null) == null) {
                        socksProxyCount--;
                    }
                }

                logger.debug(decode(-31345, 13342)
                        + httpProxyCount);
                logger.debug(decode(-31310, -32603)
                        + socksProxyCount);

                // With no usable HTTP entries, only the SOCKS proxies are tried. A settings error
                // ends this path with false instead of moving on to later entries.
                if (httpProxyCount == 0) {
                    try {
                        for (int i = 1; i <= socksProxyCount; ++i) {
                            String socksProxyHost = settings
                                    .getString(decode(-31276, 30889) + i
                                            + decode(-31308, -15994));
                            int socksProxyPort = settings
                                    .getInt(decode(-31276, 30889) + i
                                            + decode(-31299, 17439));
                            InetSocketAddress saddress = new InetSocketAddress(
                                    socksProxyHost, socksProxyPort);
                            proxyConfig.setSocksProxy(saddress);
                            // Credentials are set only when the entry has a username key.
                            // Otherwise the fields keep whatever the previous SOCKS entry left in
                            // the shared config.
                            if (settings.contains(decode(-31276, 30889)
                                    + i + decode(-31249, -16473))) {
                                proxyConfig.setSocksUsername(settings.getString(decode(-31276, 30889) + i + decode(-31249, -16473)));
                                proxyConfig.setSocksPassword(settings.getString(decode(-31276, 30889) + i + decode(-31328, 3389)));
                            }
                            if (!testProxy(proxyConfig)) {
                                continue;
                            } else {
                                return true;
                            }
                        }
                        return false;
                    } catch (ProxyException e) {
                        logger.error(decode(-31234, 30796), e);
                        return false;
                    } catch (SettingsException e) {
                        logger.error(decode(-31332, -13174), e);
                        return false;
                    }
                }

                // Pairing order is HTTP-major. With 2 HTTP and 3 SOCKS entries, up to 6 tests run
                // as (1,1), (1,2), (1,3), (2,1), and so on. The HTTP part stays fixed while the
                // SOCKS part changes.
                for (int i = 1; i <= httpProxyCount; ++i) {
                    // try every http proxy in ascending order.
                    logger.debug(decode(-31458, 16527));
                    try {
                        // Get host/port
                        String httpProxyHost = settings
                                .getString(decode(-31251, -1263) + i
                                        + decode(-31308, -15994));
                        int httpProxyPort = settings
                                .getInt(decode(-31251, -1263) + i
                                        + decode(-31467, 12012));
                        String httpProxySchema = settings
                                .getString(decode(-31251, -1263) + i
                                        + decode(-31235, 15327));

                        logger.debug(decode(-31357, 2498) + httpProxyHost
                                + decode(-31337, -5056) + httpProxyPort
                                + decode(-31486, -29351) + httpProxySchema);

                        proxyConfig.setHttpProxy(new HttpHost(
                                httpProxyHost, httpProxyPort, httpProxySchema));

                        // Get Auth info
                        if (settings.contains(decode(-31251, -1263)
                                + i + decode(-31249, -16473))) {
                            proxyConfig.setHttpUsername(settings.getString(decode(-31251, -1263) + i + decode(-31249, -16473)));
                            proxyConfig.setHttpPassword(settings.getString(decode(-31251, -1263) + i + decode(-31328, 3389)));
                        } else {
                            // Clearing the credentials keeps the previous HTTP entry's username
                            // from being sent to a proxy that has none configured.
                            proxyConfig.setHttpUsername(null);
                            proxyConfig.setHttpPassword(null);
                        }
                        // Without socks proxies the http proxy is tested on its own
                        if (socksProxyCount == 0) {
                            if (testProxy(proxyConfig)) {
                                return true;
                            }
                            continue;
                        }

                        // Fall back to socks
                        for (int j = 1; j <= socksProxyCount; ++j) {
                            try {
                                // Get host/port
                                String socksProxyHost = settings
                                        .getString(decode(-31276, 30889) + j
                                                + decode(-31308, -15994));
                                int socksProxyPort = settings
                                        .getInt(decode(-31276, 30889) + j
                                                + decode(-31467, 12012));

                                InetSocketAddress saddress = new InetSocketAddress(
                                        socksProxyHost, socksProxyPort);
                                proxyConfig.setSocksProxy(saddress);

                                // Get auth info
                                if (settings.contains(decode(-31276, 30889)
                                        + j + decode(-31249, -16473))) {
                                    proxyConfig.setSocksUsername(settings.getString(decode(-31276, 30889) + j + decode(-31249, -16473)));
                                    proxyConfig.setSocksPassword(settings.getString(decode(-31276, 30889) + j + decode(-31328, 3389)));
                                } else {
                                    proxyConfig.setSocksUsername(null);
                                    proxyConfig.setSocksPassword(null);
                                }
                            } catch (ProxyException e) {
                                logger.error(decode(-31332, -13174), e);
                            } catch (SettingsException e) {
                                logger.error(decode(-31332, -13174), e);
                            }
                            if (testProxy(proxyConfig)) {
                                return true;
                            } else {
                                continue;
                            }
                        }

                    } catch (ProxyException e) {
                        logger.error(decode(-31358, 6199), e);
                    } catch (SettingsException e) {
                        logger.error(decode(-31236, -18909), e);
                    }
                }
            } catch (Exception e) {
                logger.error(decode(-31359, -3198), e);
            }

            return false;

        } else {
            logger.debug(decode(-31465, 27241));
            return false;
        }
    }


    /**
     * Tests an empty ProxyConfig, meaning no proxy. On success that empty config becomes
     * currentProxy, so resolveProxy returns a non-null config with no proxies set, meaning direct
     * access works.
     */
    private boolean testDirectConnection() {
        ProxyConfig proxyConfig = new ProxyConfig();
        logger.debug(decode(-31240, -18279));
        try {
            if (!testProxy(proxyConfig)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {

            logger.error(decode(-31335, -30009), e);
        }

        return false;
    }

    /**
     * Reads the four counts into the fields and reports whether any proxy source is configured.
     * That is any non-empty numbered HTTP or SOCKS host, any non-empty PAC URL or file, or else a
     * further key with a non-empty value. It also sets hasProxySettings and hasCredentialSettings
     * for later steps. If reading the settings throws, it logs and returns true.
     */
    public boolean hasProxyConfig() {

        try {
            httpCredentialCount = settings.getIntOrDefault(decode(-31314, -28322), 0);
            socksCredentialCount = settings.getIntOrDefault(decode(-31339, -918), 0);
            pacUrlCount = settings.getIntOrDefault(decode(-31343, -16595), 0);
            pacFileCount = settings.getIntOrDefault(decode(-31360, -30075), 0);

            // Check if there is a http/socks proxy
            for (int i = 1; i <= httpCredentialCount; ++i) {
                if (settings.contains(decode(-31251, -1263)
                        + i + decode(-31308, -15994)) && settings.getString(decode(-31251, -1263) + i + decode(-31308, -15994)) != "") {
                    hasProxySettings = true;
                }
            }

            for (int i = 1; i <= socksCredentialCount; ++i) {
                if (settings.contains(decode(-31276, 30889)
                        + i + decode(-31308, -15994)) && settings.getString(decode(-31276, 30889) + i + decode(-31308, -15994)) != "") {
                    hasProxySettings = true;
                }
            }

            // check if there is a PAC URL setting
            for (int i = 1; i <= pacUrlCount; ++i) {
                if (settings.contains(decode(-31476, -17978) + i) && settings.getString(decode(-31476, -17978) + i) != "") {
                    hasCredentialSettings = true;
                }
            }
            // check if there is a PAC file setting
            for (int i = 1; i <= pacFileCount; ++i) {
                if (settings.contains(decode(-31266, 6336) + i) && settings.getString(decode(-31266, 6336) + i) != "") {
                    hasCredentialSettings = true;
                }
            }
            // hasProxySettings is checked first, but either flag alone gives true.
            if (hasProxySettings) {
                return true;
            } else if (hasCredentialSettings) {
                return true;
            } else {
                if (settings.contains(decode(-31315, 23384))) {
                    if (settings.getString(decode(-31289, -17030)).equalsIgnoreCase("")) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }

        } catch (Exception e) {

            logger.error(decode(-31306, 969), e);
        }
        // Reached only after a caught exception. A settings failure is treated as if a proxy
        // configuration exists.
        return true;

    }

    /**
     * Rebuilds both credential lists from scratch, replacing any earlier lists, with one entry for
     * each numbered index from 1 to the count that has a username key. An entry whose values
     * cannot be read is skipped and the loop goes on. listProxies then turns each entry into an
     * extra candidate.
     */
    private void loadCredentials() {
        httpCredentials = new LinkedList<UsernamePasswordCredentials>();
        socksCredentials = new LinkedList<UsernamePasswordCredentials>();

        for (int i = 1; i <= httpCredentialCount; ++i) {
            try {
                if (settings
                        .contains(decode(-31463, 26091) + i + decode(-31263, -13709))) {
                    logger.debug(settings.getString(decode(-31251, -1263) + i + decode(-31249, -16473)));
                    httpCredentials.add(new UsernamePasswordCredentials(
                            settings.getString(decode(-31251, -1263) + i + decode(-31249, -16473)),
                            settings.getString(decode(-31251, -1263) + i + decode(-31328, 3389))));
                }
            } catch (ProxyException e) {
                // entries that cannot be read are skipped
            }
        }

        for (int i = 1; i <= socksCredentialCount; ++i) {
            try {
                if (settings
                        .contains(decode(-31288, 29773) + i + decode(-31249, -16473))) {
                    logger.debug(settings.getString(decode(-31276, 30889) + i + decode(-31249, -16473)));
                    socksCredentials.add(new UsernamePasswordCredentials(
                            settings.getString(decode(-31276, 30889) + i + decode(-31249, -16473)),
                            settings.getString(decode(-31276, 30889) + i + decode(-31328, 3389))));
                }
            } catch (ProxyException e) {
                // entries that cannot be read are skipped
            }
        }

    }

    /**
     * Entry point. It records the target from proxyAddress and port, then searches for a working
     * route. Without any proxy configuration it tries direct and then OS settings. With
     * configuration it tries the settings list first, then loads credentials and tries PAC, OS,
     * WPAD and finally direct. Each || stops at the first success. It returns currentProxy, or
     * null when the address is null or empty, nothing works, or an exception occurs.
     */
    public ProxyConfig resolveProxy(String proxyAddress, int port) {

        logger.debug(decode(-31295, 440) + proxyAddress + "" + port);

        try {
            if (proxyAddress != null && !proxyAddress.equals("")) {
                // Only ports 1 to 65535 keep the caller's port and the first scheme. Any other
                // value, such as 0 or 70000, becomes 443 with a different table scheme.
                if (port > 0 && port <= 65535) {
                    proxyHost = new HttpHost(proxyAddress.split("")[0], port, decode(-31285, 19168));
                } else {
                    proxyHost = new HttpHost(proxyAddress.split("")[0], 443, decode(-31480, -32735));
                }

                // Only an address with more than one part sets proxyPath. The part after the first
                // split becomes the path, otherwise the field keeps its earlier value.
                if (proxyAddress.split("").length > 1) {
                    proxyPath = proxyAddress.split("", 2)[1];
                }

                logger.debug(decode(-31317, -21986) + proxyHost + decode(-31268, 26416) + proxyPath);
                // hasProxyConfig must run here because it sets the counts and flags that
                // loadProxyList, loadCredentials and searchPacScripts read.
                if (!hasProxyConfig()) {
                    if (!(testDirectConnection() || searchOsProxy())) {
                        logger.debug(decode(-31477, -21471));
                        return null;
                    }

                } else {
                    // A configured proxy that works ends the search before credentials are loaded
                    // or any automatic discovery runs.
                    if (loadProxyList()) {
                        return currentProxy;
                    }
                    // Loads the credential lists before the searches below, because
                    // searchPacScripts and searchOsProxy expand proxies with them through
                    // listProxies.
                    loadCredentials();
                    if (!(searchPacScripts() || searchOsProxy()
                            || searchWpad() || testDirectConnection())) {
                        logger.debug(decode(-31275, -7521));
                        return null;
                    }
                }

                return currentProxy;

            } else {
                return null;
            }

        } catch (Exception e) {
            logger.warn(decode(-31329, -5937));
            logger.error(decode(-31280, -1141), e);
            return null;
        }

    }

    /**
     * Package-level access to the error logger created during class initialization.
     */
    static ProxyLogger getLogger() {
        return errorLogger;
    }

    // Reverses the per-entry mask of the string table.
    private static String unmask(String part, int key) {
        // The do-while processes index 0 before checking the length, so part must hold at least
        // one character.
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask cycles through seven values by position. For example, index 8 gives 8 % 7 =
            // 1, so mask 65.
            switch (index % 7) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 47;
                    break;
                case 5:
                    mask = 18;
                    break;
                default:
                    mask = 39;
                    break;
            }
            // Each character is XORed with the block key combined with the position mask. Applying
            // the same XOR again would restore the input.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interning makes equal table entries share one String instance.
        return new String(chars).intern();
    }

    // Decodes a string table entry once and caches the result.
    private static String decode(int id, int seed) {
        // The id is XORed with a constant and only the low 16 bits are kept. The result must fall
        // within the 159 table slots, or the array access throws.
        int index = (id ^ 0xffff859b) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The first character is read before any decoding and masked to 0 to 255, which always
            // fits the 256-entry decodeShifts array.
            int shift = decodeShifts[chars[0] & 0xff];
            // The seed's low byte, minus the shift, wrapped into 0 to 255. For example, a low byte
            // of 10 with a shift of 20 gives -10 + 256 = 246.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The seed's second byte is the starting key for odd positions, wrapped the same way.
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // The key rotates right by 3 within 8 bits and is then XORed with the decoded
                    // character. Starting from key 1, (1 >>> 3 | 1 << 5) & 0xff = 32. Each output
                    // therefore depends on all earlier characters at the same parity, so entries
                    // must be decoded from the start.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Stored in the cache so the loop runs only once for each entry.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
