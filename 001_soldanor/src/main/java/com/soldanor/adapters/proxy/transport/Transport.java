package com.soldanor.adapters.proxy.transport;

import com.soldanor.adapters.proxy.ConfigException;
import com.soldanor.adapters.proxy.ConnectionException;
import com.soldanor.adapters.proxy.InitException;
import com.soldanor.adapters.proxy.ProtocolException;
import com.soldanor.adapters.proxy.request_reply.Quittable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Sets up the connections towards the Remote Adapter and passes each candidate socket to a
 * Validator, which accepts or refuses it.
 */
public interface Transport {
    
    /**
     * Returning is not allowed before the effective establishment of the connection over the Request/Reply socket.
     * The use of the specified port is not mandatory.
     * In case of failure to verify the required connection on the specified port, the validation can be rejected and the establishment retried. 
     */
    public void connect(int rrPort, int notifPort, Map<String,String> params, File configDir, Validator validator) throws IOException, GeneralSecurityException, ConfigException, ConnectionException;
    
    /**
     * Called for each candidate socket with that connector's commit token. Taking the token is
     * what decides a refusal, so the token must stay untouched when the connection is accepted.
     */
    interface Validator {
        /**
         * Throws excepions if the request reply connection is refused. The commit token must be acquired before the exception can be thrown.
         * Returns a Quittable object if the refused connection needs to be closed asynchronously; null if the connection is accepted.
         * When the commit token has been acquired and the outcome has been sent on the socket, any exception coming from the underlying IO must be signaled as <code>ConnectionException</code>.
         * When a valid and accepted connection is established:
         * <ul>
         * <li> the commit token must not be acquired;
         * <li> any initialization activity must be done by this method: the <code>Transport</code> will never call this listener for a second time;
         * </ul>
         */
        public Quittable validateRR(String id, InetAddress remoteAddress, OutputStream out, InputStream in, Semaphore commitToken)
                throws InitException, ConnectionException, ProtocolException;
        
        /**
         * Like {@link #validateRR(String, InetAddress, OutputStream, InputStream, Semaphore)}, but dealing with the notification socket.
         */
        public Quittable validateN(String id, InetAddress remoteAddress, InputStream in, Semaphore commitToken)
                throws InitException, ConnectionException, ProtocolException;
    }
}
