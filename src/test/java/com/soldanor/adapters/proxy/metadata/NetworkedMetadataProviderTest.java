/*
 * Tests NetworkedMetadataProvider against RemoteMetadataAdapter peers on a loopback port chosen
 * once per test instance. Peers come from standIn and know one user, alice. Tests check that
 * answers are forwarded from the peer, that protocol 1.7.0 is refused, that credentials are
 * checked during init, that an unanswered request times out on a socket the test drives by hand,
 * and that the peer can force a session termination through the listener. Where init waits for a
 * connection made later, it runs on another thread through CompletableFuture and is joined with
 * get.
 */
package com.soldanor.adapters.proxy.metadata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.MetadataControlListener;
import com.soldanor.interfaces.metadata.MetadataProviderException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import remote.RemoteMetadataAdapter;

@Timeout(30)
class NetworkedMetadataProviderTest {

    private final NetworkedMetadataProvider proxy = new NetworkedMetadataProvider();
    private final Map<String, String> params = new HashMap<>();
    private final int port;

    NetworkedMetadataProviderTest() throws Exception {
        // Binding port 0 lets the OS choose a free port. The socket is released at the end of the
        // try, so the provider can listen on that port.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        params.put("name", "test");
        params.put("request_reply_port", Integer.toString(port));
        params.put("interface", "127.0.0.1");
    }

    @AfterEach
    void stop() {
        proxy.stopStreams("test done");
    }

    /**
     * user and password are the credentials this peer sends, and version is the protocol version
     * it announces.
     */
    private RemoteMetadataAdapter standIn(String user, String password, String version) {
        Map<String, String> users = new HashMap<>();
        users.put("alice", "secret");
        RemoteMetadataAdapter remote = new RemoteMetadataAdapter("127.0.0.1", port, users, user, password, version, null);
        remote.start();
        return remote;
    }

    @Test
    void answersComeFromTheRemoteAdapter() throws Exception {
        standIn(null, null, "1.9.0");
        proxy.init(params, null);

        // The space-separated group "item1 item2" comes back from the peer as two items.
        assertArrayEquals(new String[] { "item1", "item2" }, proxy.getItems("alice", "S1", "item1 item2"));
        assertArrayEquals(new String[] { "bid", "ask" }, proxy.getSchema("alice", "S1", "item1 item2", "bid ask"));
        proxy.notifyUser("alice", "secret", new HashMap<String, String>());
        // The wrong password for alice is refused with AccessException, while the correct one
        // passes.
        assertThrows(AccessException.class, () -> proxy.notifyUser("alice", "wrong", new HashMap<String, String>()));
        proxy.notifyNewSession("alice", "S1", new HashMap<String, String>());
    }

    @Test
    void unsupportedRemoteVersionIsRefused() {
        standIn(null, null, "1.7.0");
        MetadataProviderException e = assertThrows(MetadataProviderException.class, () -> proxy.init(params, null));
        assertTrue(e.getMessage().contains("Unsupported protocol version"), e.getMessage());
    }

    @Test
    void requiredCredentialsMustBeSentAndRight() throws Exception {
        params.put("auth", "Y");
        params.put("auth.credentials.1.user", "remote");
        params.put("auth.credentials.1.password", "pw");
        // A short timeout keeps rejected connections from holding up the test.
        params.put("timeout", "500");
        CompletableFuture<Void> init = CompletableFuture.runAsync(() -> {
            try {
                proxy.init(params, null);
            } catch (MetadataProviderException e) {
                throw new RuntimeException(e);
            }
        });

        // A peer with the wrong password is closed with the reason "credentials refused".
        RemoteMetadataAdapter wrong = standIn("remote", "bad", "1.9.0");
        assertTrue(wrong.awaitClosed(5000));
        assertEquals("credentials refused", wrong.getCloseReason());

        // A peer that sends no credentials is closed with no reason, and init keeps waiting for
        // another connection.
        RemoteMetadataAdapter missing = standIn(null, null, "1.9.0");
        assertTrue(missing.awaitClosed(5000));
        assertNull(missing.getCloseReason());
        assertFalse(init.isDone());

        standIn("remote", "pw", "1.9.0");
        // Only the peer with the correct credentials lets init finish. The getItems answer then
        // shows that this connection is the one in use.
        init.get(10, TimeUnit.SECONDS);
        assertArrayEquals(new String[] { "x" }, proxy.getItems("alice", "S1", "x"));
    }

    @Test
    void unansweredRequestTimesOut() throws Exception {
        params.put("timeout", "300");
        CompletableFuture<Void> init = CompletableFuture.runAsync(() -> {
            try {
                proxy.init(params, null);
            } catch (MetadataProviderException e) {
                throw new RuntimeException(e);
            }
        });
        Socket peer = null;
        // The loop retries every 50 ms until the provider's port accepts connections.
        while (peer == null) {
            try {
                peer = new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                Thread.sleep(50);
            }
        }
        try (Socket s = peer) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            // The first line the provider sends is its MPI request. The reply reuses whatever
            // precedes the first '|' as the id and announces version 1.9.0, which lets init
            // return.
            String mpi = in.readLine();
            out.println(mpi.substring(0, mpi.indexOf('|')) + "|MPI|S|ARI.version|S|1.9.0");
            init.get(10, TimeUnit.SECONDS);

            // the request is read and left unanswered
            RuntimeException e = assertThrows(RuntimeException.class, () -> proxy.getItems("alice", "S1", "item1"));
            assertTrue(in.readLine().contains("|GIS|"));
            assertTrue(e.getMessage().contains("Timeout"), e.getMessage());
        }
    }

    @Test
    void remoteForcesSessionTermination() throws Exception {
        RemoteMetadataAdapter remote = standIn(null, null, "1.9.0");
        proxy.init(params, null);
        List<String> terminated = new ArrayList<>();
        proxy.setListener(new MetadataControlListener() {
            public void forceSessionTermination(String sessionID) {
                // Any session other than S1 throws, so the peer's reply carries the exception
                // message.
                if (!sessionID.equals("S1")) {
                    throw new IllegalArgumentException("Unknown session " + sessionID);
                }
                terminated.add(sessionID);
            }

            public void forceSessionTermination(String sessionID, int causeCode, String causeMessage) {
                forceSessionTermination(sessionID);
            }

            public void forceUnsubscription(String sessionID, int winIndex) {
            }
        });
        // S1 must be known to the provider before the peer forces its termination.
        proxy.notifyNewSession("alice", "S1", new HashMap<String, String>());

        // The returned strings are the replies the peer receives: "FST|V" for success, and
        // "FST|E|" followed by the listener's exception message.
        assertEquals("FST|V", remote.forceSessionTermination("S1"));
        assertEquals(List.of("S1"), terminated);
        assertEquals("FST|E|Unknown session S9", remote.forceSessionTermination("S9"));
    }
}
