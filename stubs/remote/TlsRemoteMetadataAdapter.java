/*
 * STAND-IN for the remote metadata adapter over TLS: the RemoteMetadataAdapter stand-in, connecting
 * to the proxy's request_reply_port over TLS (for a proxy with tls=Y). It trusts the certificates
 * of the given truststore (a JKS or PKCS12 file; the proxy's own keystore will do), or the JVM's
 * default truststore when none is given. The proxy's host name is not checked.
 *
 * Run: java remote.RemoteMetadataAdapter port=N tls=Y [truststore=FILE truststore_password=PW] ...
 */
package remote;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TlsRemoteMetadataAdapter extends RemoteMetadataAdapter {

    private final SSLSocketFactory factory;

    public TlsRemoteMetadataAdapter(String host, int port, Map<String, String> users,
            String credentialsUser, String credentialsPassword, String version, PrintStream trace,
            String truststore, String truststorePassword) throws IOException, GeneralSecurityException {
        super(host, port, users, credentialsUser, credentialsPassword, version, trace);
        KeyStore trusted = null;
        if (truststore != null) {
            trusted = KeyStore.getInstance(new File(truststore),
                    truststorePassword == null ? null : truststorePassword.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        factory = context.getSocketFactory();
    }

    @Override
    protected Socket openSocket(String host, int port) throws IOException {
        SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
        try {
            socket.startHandshake();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
