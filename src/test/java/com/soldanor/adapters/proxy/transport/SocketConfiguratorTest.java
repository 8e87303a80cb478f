/*
 * Tests the TLS server sockets behind the proxies, using PKCS12 keystores that the JDK's keytool
 * creates in a temp directory. connect picks a port and starts a TlsRemoteMetadataAdapter that
 * trusts a given keystore and records the subject of each certificate it is served. It then inits
 * a NetworkedMetadataProvider whose settings name keystore.p12 in that directory. The tests cover
 * serving over TLS, a lower-case keystore type, a replaced keystore file served to later
 * connections, and a wrong keystore password failing init.
 */
package com.soldanor.adapters.proxy.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.adapters.proxy.metadata.NetworkedMetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import remote.TlsRemoteMetadataAdapter;

@Timeout(60)
class SocketConfiguratorTest {

    @TempDir
    Path dir;

    private final List<NetworkedMetadataProvider> proxies = new ArrayList<>();
    /**
     * Holds subject names in connection order, one for each TLS connection a peer opens.
     */
    private final List<String> servedCertificates = new ArrayList<>();

    @AfterEach
    void stop() {
        for (NetworkedMetadataProvider proxy : proxies) {
            proxy.stopStreams("test done");
        }
    }

    private void keytool(String... args) throws Exception {
        // keytool is taken from the running JDK, so no other installation is needed.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool"));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The merged output is read to the end before waitFor, so a full pipe cannot block
        // keytool. An exit code other than 0 fails the test.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
    }

    private Path keystore(String name) throws Exception {
        Path file = dir.resolve(name + ".p12");
        // Creates an EC key pair with subject CN=name, valid for 2 days, under the store password
        // every test here uses.
        keytool("-genkeypair", "-alias", name, "-keyalg", "EC", "-dname", "CN=" + name, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", "secret");
        return file;
    }

    private Map<String, String> tlsParams(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("name", "tls test");
        params.put("interface", "127.0.0.1");
        params.put("tls", "Y");
        params.put("tls.keystore.type", "PKCS12");
        // The file name is relative; the tests copy the keystore to dir/keystore.p12 and pass dir
        // to init.
        params.put("tls.keystore.keystore_file", "keystore.p12");
        params.put("tls.keystore.keystore_password", password);
        return params;
    }

    /** Starts a proxy on a free port, with the TLS stand-in trusting the given keystore's certificate. */
    private NetworkedMetadataProvider connect(Map<String, String> params, Path trusted) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        params.put("request_reply_port", Integer.toString(port));
        // The peer trusts only the certificates in trusted, so a wrong certificate served by the
        // proxy would fail its handshake.
        new TlsRemoteMetadataAdapter("127.0.0.1", port, new HashMap<>(), null, null, "1.9.0", null, trusted.toString(), "secret") {
            @Override
            protected Socket openSocket(String host, int port) throws IOException {
                SSLSocket socket = (SSLSocket) super.openSocket(host, port);
                // Calling getSession runs the handshake, and the first peer certificate is the one
                // the proxy served.
                servedCertificates.add(((X509Certificate) socket.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName());
                return socket;
            }
        }.start();
        NetworkedMetadataProvider proxy = new NetworkedMetadataProvider();
        proxies.add(proxy);
        // init follows the peer's start, so it finds a peer that connects.
        proxy.init(params, dir.toFile());
        return proxy;
    }

    @Test
    void remoteAdapterIsServedOverTls() throws Exception {
        Path first = keystore("first");
        Files.copy(first, dir.resolve("keystore.p12"));

        NetworkedMetadataProvider proxy = connect(tlsParams("secret"), first);

        assertArrayEquals(new String[] { "item1", "item2" }, proxy.getItems("alice", "S1", "item1 item2"));
        assertEquals(List.of("CN=first"), servedCertificates);
    }

    @Test
    void keystoreTypeIsReadInAnyCase() throws Exception {
        Path first = keystore("first");
        Files.copy(first, dir.resolve("keystore.p12"));
        Map<String, String> params = tlsParams("secret");
        // The lower-case "pkcs12" must load the same keystore as "PKCS12".
        params.put("tls.keystore.type", "pkcs12");

        NetworkedMetadataProvider proxy = connect(params, first);

        assertArrayEquals(new String[] { "item1" }, proxy.getItems("alice", "S1", "item1"));
        assertEquals(List.of("CN=first"), servedCertificates);
    }

    @Test
    void replacedKeystoreIsServedToNewConnections() throws Exception {
        Path first = keystore("first");
        Path second = keystore("second");
        Path current = dir.resolve("keystore.p12");
        Files.copy(first, current);
        // the stand-in trusts both certificates and tells which one it is served
        Path both = dir.resolve("both.p12");
        // The two keystores use the different aliases first and second, so importing both into one
        // destination keeps both entries.
        for (Path source : List.of(first, second)) {
            keytool("-importkeystore", "-srckeystore", source.toString(), "-srcstorepass", "secret",
                    "-destkeystore", both.toString(), "-deststorepass", "secret");
        }
        Map<String, String> params = tlsParams("secret");
        connect(params, both);

        // the factory of the same settings sees the reload
        SimpleServerSocketFactory factory = SocketConfigurator.getServerFactory("test", true, params, dir.toFile(), LoggerFactory.getLogger("test"));
        CountDownLatch invalidated = new CountDownLatch(1);
        factory.addInvalidationListener(invalidated::countDown);
        Files.copy(second, current, StandardCopyOption.REPLACE_EXISTING);
        // Replacing the file must invalidate the factory within 40 seconds, which stays inside the
        // class timeout of 60.
        assertTrue(invalidated.await(40, TimeUnit.SECONDS));

        // A second proxy and peer connect on a new port. The subjects "CN=first" then "CN=second"
        // show that only later connections get the new keystore.
        connect(params, both);
        assertEquals(List.of("CN=first", "CN=second"), servedCertificates);
    }

    @Test
    void unreadableKeystoreFailsTheInit() throws Exception {
        Files.copy(keystore("first"), dir.resolve("keystore.p12"));
        NetworkedMetadataProvider proxy = new NetworkedMetadataProvider();
        proxies.add(proxy);
        Map<String, String> params = tlsParams("wrong");
        // Port 0 is enough here because init fails on the keystore, as the expected message shows.
        params.put("request_reply_port", "0");

        MetadataProviderException e = assertThrows(MetadataProviderException.class, () -> proxy.init(params, dir.toFile()));
        assertEquals("Exception caught while trying to connect: keystore password was incorrect", e.getMessage());
    }
}
