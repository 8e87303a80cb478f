/*
 * Sets up the proxy adapter's socket channels to the counterpart in one of two modes. In client
 * mode it dials a remote host for the request/reply channel only. In server mode it listens on the
 * request/reply port and, when a notify port is given, on a second notify port. connect builds the
 * socket factory from params and, in server mode, an address whitelist, then starts one connector
 * per channel on a shared semaphore. It blocks until the needed connections commit, a timeout
 * passes or it is interrupted. It then stops the connectors and throws ConnectionException unless
 * every started channel has a committed socket.
 */
package com.soldanor.adapters.proxy.transport;

import com.soldanor.adapters.proxy.ConfigException;
import com.soldanor.adapters.proxy.ConnectionException;
import com.soldanor.adapters.proxy.InitException;
import com.soldanor.adapters.proxy.ProtocolException;
import com.soldanor.adapters.proxy.request_reply.Quittable;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketTransport implements Transport  {
    
    
    // property names accepted by the transport
    
    public static final String PARAM_REMOTE_ADDRESS_LIST = "remote_address_whitelist";
    
    public static final String PARAM_REQREPLY_PORT = "request_reply_port";
    public static final String PARAM_NOTIFY_PORT = "notify_port";
    public static final String PARAM_REMOTE_HOST = "remote_host";
    public static final String PARAM_INTERFACE = "interface";
    /**
     * Read as milliseconds to wait for the second server-mode connection after the first one
     * finishes; absent or empty leaves that wait unbounded.
     */
    public static final String PARAM_MISSINGCONN_TIMEOUT = "missing_connection_timeout_millis";
    /**
     * Read only in client mode and passed to the client connector; absent or empty gives 10000 ms.
     */
    public static final String PARAM_RETRY_TIMEOUT = "connection_retry_millis";
    
    
    private final String adapterName;
    private final Logger _log;
    
    public SocketTransport(String adapterName) {
        this.adapterName = adapterName;
        // Logger name is built from the adapter name, so each adapter's transport logs under its
        // own category.
        this._log= LoggerFactory.getLogger("SoldanorProxyAdapters." + adapterName +".transport");
    }
    
    /**
     * A negative notifPort means no notify channel. A notifPort of 0 or more requires server mode,
     * since remote_host together with a notify channel raises ConfigException. Numeric options go
     * through Long.parseLong and throw NumberFormatException on malformed text.
     */
    public void connect(int rrPort, int notifPort, Map<String,String> params, File configDir, final Transport.Validator validator) throws IOException, GeneralSecurityException, ConfigException, ConnectionException {
        // -1, like any value of 0 or less read from params, selects the unbounded wait for the
        // second connection below.
        long syncTimeout= -1;
        String missingConnTimeout= params.get(PARAM_MISSINGCONN_TIMEOUT);
        if (missingConnTimeout != null && missingConnTimeout.length() > 0) {
            syncTimeout= Long.parseLong(missingConnTimeout);
        }
        
        String isTLS= params.get("tls");
        // TLS is on only for the value Y in any letter case; any other value or absence means
        // plain sockets.
        boolean isTls= (isTLS != null && isTLS.equalsIgnoreCase("Y"));
        boolean skipHostnameCheck= false;
        if (isTls) {
            String skipHNCheck = params.get("tls.skip_hostname_check");
            skipHostnameCheck= (skipHNCheck != null && skipHNCheck.equalsIgnoreCase("Y"));
        }
        
        long retryTimeout;
        SimpleClientSocketFactory clientSocketFactory;
        
        SimpleServerSocketFactory serverSocketFactory;
        SocketConnector.ServerSocketConnector.Authorizer authorizer;
        
        // The presence of remote_host alone selects client mode, even if its value is empty.
        String remoteHost= params.get(PARAM_REMOTE_HOST);
        if (remoteHost != null) {
            _log.info("Connection of client type for " + adapterName + ", remote host is " + remoteHost);
            
            String retryConnTimeout= params.get(PARAM_RETRY_TIMEOUT);
            if (retryConnTimeout != null && retryConnTimeout.length() > 0) {
                retryTimeout= Long.parseLong(retryConnTimeout);
            }
            else {
                retryTimeout= 10000;
            }
            
            // prepare stub
            clientSocketFactory= SocketConfigurator.getClientFactory("Proxy Adapter " + adapterName, isTls, params, configDir, _log);
            
            // not needed
            serverSocketFactory= null;
            authorizer= null;
        }
        else {
            _log.info("Connection of server type for " + adapterName);
            
            // prepare stub
            serverSocketFactory= SocketConfigurator.getServerFactory("Proxy Adapter " + adapterName, isTls, params, configDir, _log);
            
            // Unused in server mode; only the client connector takes a retry interval.
            retryTimeout= 0;
            
            // Parsed once, before any connector starts. An absent option gives null, which
            // authorizes every address. A name that fails to resolve throws UnknownHostException
            // out of connect.
            final Set<InetAddress> remoteAdrressWhiteList= stringToAddressList(params.get(PARAM_REMOTE_ADDRESS_LIST), ",");
            authorizer= new SocketConnector.ServerSocketConnector.Authorizer() {
                public boolean authorizeRemoteAddress(InetAddress remoteAddress) {
                    return SocketTransport.authorizeRemoteAddress(remoteAdrressWhiteList, remoteAddress);
                }
            };
            
            // not needed
            clientSocketFactory= null;
        }
        
        _log.info("Connecting...");
        
        // Starts with no permits. Each connector receives it at start, and each acquire below
        // waits for one more connector to finish.
        Semaphore counter= new Semaphore(0);
        SocketConnector reqReplyConnector= null;
        SocketConnector notifyConnector= null;

        try {
            if (notifPort >= 0) {
                SocketConnector.Validator notifyValidator= new SocketConnector.Validator() {
                    public Quittable validate(String id, Socket socket, Semaphore commitToken)
                            throws InitException, ConnectionException, ProtocolException, IOException {
                        
                        return validator.validateN(id,socket.getInetAddress(),socket.getInputStream(),commitToken);
                    }
                };
                
                if (remoteHost != null) {
                    // Thrown before either connector is created, so the finally block finds both
                    // null and stops nothing.
                    throw new ConfigException("Double connection towards the Remote Adapter not supported");
                }
                else {
                    notifyConnector= new SocketConnector.ServerSocketConnector(notifPort, "Notify", serverSocketFactory, notifyValidator, authorizer, _log);
                }
                
                // The notify connector starts first, so both listeners run at the same time while
                // the request/reply one is set up.
                notifyConnector.start(counter);
            }
            
            SocketConnector.Validator reqReplyValidator= new SocketConnector.Validator() {
                public Quittable validate(String id, Socket socket, Semaphore commitToken)
                        throws InitException, ConnectionException, ProtocolException, IOException {
                    
                    // The request/reply validator receives both streams; the notify one above
                    // receives only the input stream.
                    return validator.validateRR(id,socket.getInetAddress(),socket.getOutputStream(),socket.getInputStream(),commitToken);
                }
            };
            
            if (remoteHost != null) {
                reqReplyConnector= new SocketConnector.ClientSocketConnector(remoteHost, rrPort, "Request/Reply", clientSocketFactory, skipHostnameCheck, retryTimeout, reqReplyValidator, _log);
            }
            else {
                reqReplyConnector= new SocketConnector.ServerSocketConnector(rrPort, "Request/Reply", serverSocketFactory, reqReplyValidator, authorizer, _log);
            }
            
            reqReplyConnector.start(counter);
            
            try {
                // With only the request/reply channel, this single permit ends the wait.
                counter.acquire();
                if (notifyConnector != null) {
                    // at least one of the two is finished
                    
                    if (syncTimeout <= 0) {
                        // no timeout for the second
                        counter.acquire();
                    }
                    else {
                        // if timeout, a conflict may be arisen: gets resolved by some thread
                        // the absence of conflict is implicitly verified during the resolution
                        boolean done= counter.tryAcquire(syncTimeout, TimeUnit.MILLISECONDS);
                        // On timeout, taking a connector's commit token stops that connector from
                        // committing later. If neither token is free, a validator is deciding
                        // right now, so wait for it to finish. The & does not short-circuit: both
                        // tokens are always tried, so neither connector can commit afterwards.
                        if (!done) {
                            // There can be another thread concurrently resolving the conflict
                            if (!notifyConnector.commitToken.tryAcquire() & !reqReplyConnector.commitToken.tryAcquire()) {
                                // resolution in progress
                                counter.acquire();
                            }
                            else {
                                // At least one commit token was just taken here, so that connector
                                // can no longer commit and the pair can't become complete later.
                                _log.warn("timeout while waiting for the second connection from the counterpart");
                                assert(reqReplyConnector.committedSocket == null || notifyConnector.committedSocket == null);
                            }
                        }
                    }
                }
            }
            catch (InterruptedException e) {
                // Taking both tokens here, in either order, keeps any connector from committing
                // after the interruption.
                _log.warn("interruption while waiting for connections from the counterpart");
                
                // doesn't matter who resets the conflict resolution event
                reqReplyConnector.commitToken.tryAcquire();
                if (notifyConnector != null) {
                    notifyConnector.commitToken.tryAcquire();
                }
            }
            
            // Every path above ends with each started connector's commit token held, so the
            // committed sockets read below can't change anymore.
            assert(reqReplyConnector.commitToken.availablePermits() == 0);
            assert(notifyConnector == null || notifyConnector.commitToken.availablePermits() == 0); 
        }
        finally {
            // Stopping also runs on ConfigException and on interruption; success is judged
            // afterwards only from committedSocket.
            if (reqReplyConnector != null) {
                reqReplyConnector.stop();
            }
            if (notifyConnector != null) {
                notifyConnector.stop();
            }
        }
        
        if (notifyConnector != null) {
            if (reqReplyConnector.committedSocket == null && notifyConnector.committedSocket == null) {
                throw new ConnectionException(true, "Unable to establish the sockets with the counterpart");
            }
            else if (reqReplyConnector.committedSocket == null || notifyConnector.committedSocket == null) {
                // True when request/reply connected but notify did not; for example, a counterpart
                // aimed only at the request/reply port gets the port-mismatch hint.
                boolean possiblePortMismatch= notifyConnector.committedSocket == null;
                
                // Both are discarded so that a single committed socket is not left open without
                // its companion.
                reqReplyConnector.discard("missing companion connection" + (possiblePortMismatch ? " - port configuration mismatch?" : ""));
                notifyConnector.discard("missing companion connection");
                
                throw new ConnectionException(true, "Unable to establish both sockets with the counterpart" + (possiblePortMismatch ? " - port configuration mismatch?" : ""));
            }
        }
        else {
            // Single-channel mode needs only the request/reply socket.
            if (reqReplyConnector.committedSocket == null) {
                throw new ConnectionException(true, "Unable to establish the socket with the counterpart");
            }
        }
        
        _log.info("Connected");
    }
    
    /**
     * A null or empty whitelist accepts every address. Otherwise InetAddress.equals compares
     * addresses, so a name listed in the whitelist matches the address it resolved to when the
     * list was parsed.
     */
    private static boolean authorizeRemoteAddress(Set<InetAddress> whiteList, InetAddress remoteAddress) {
        if (whiteList == null || whiteList.isEmpty()) {
            return true;
        }
        
        for (InetAddress whiteListedAddress: whiteList) {
            if (whiteListedAddress.equals(remoteAddress)) {
                return true;
            }
        }
        
        return false;
    }
    
    private Set<InetAddress> stringToAddressList(String stringList, String separator) throws UnknownHostException {
        if (stringList == null) {
            return null;
        }
        
        Set<InetAddress> list= new HashSet<InetAddress>();
        
        // No separator means the whole string is resolved as one address.
        if (stringList.indexOf(separator) < 0) {
            // only one address
            list.add(InetAddress.getByName(stringList));
            return list;
        }
        
        StringTokenizer tokenizer= new StringTokenizer(stringList, separator);
        while (tokenizer.hasMoreTokens()) {
            list.add(InetAddress.getByName(tokenizer.nextToken()));
        }
        
        return list;
    }
}
