/*
 * Tests NetworkedDataProviderTest's subject, NetworkedDataProvider, against RemoteDataAdapter
 * peers on loopback ports. Each test adds its settings to params, starts peers through standIn,
 * which registers them so stop closes them, and calls init. Recorder turns every listener callback
 * into a string that tests poll with await. The tests cover items on a separate notify socket, a
 * refused item, and the credential and identity checks a notify connection must pass before init
 * returns.
 */
package com.soldanor.adapters.proxy.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SubscriptionException;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import remote.RemoteDataAdapter;

@Timeout(30)
class NetworkedDataProviderTest {

    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own
     * provider, ports and settings.
     */
    private final NetworkedDataProvider proxy = new NetworkedDataProvider();
    private final Map<String, String> params = new HashMap<>();
    private final int port = freePort();
    private final int notifyPort = freePort();
    private final List<RemoteDataAdapter> standIns = new ArrayList<>();

    /** Each event as "handle kind [counter]", in the order received. */
    static final class Recorder implements ItemEventListener {
        /**
         * Listener callbacks and the test thread touch this list at the same time. Streaming over
         * the list is not covered by the wrapper's own locking, so of() locks it explicitly.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void smartUpdate(Object itemHandle, Map event, boolean isSnapshot) {
            // For example, an update for handle h1 with counter 2 and value item1-2 is recorded as
            // "h1 update 2 item1-2".
            events.add(itemHandle + (isSnapshot ? " snapshot " : " update ") + event.get("counter") + " " + event.get("value"));
        }

        public void smartEndOfSnapshot(Object itemHandle) {
            events.add(itemHandle + " eos");
        }

        public void smartClearSnapshot(Object itemHandle) {
            events.add(itemHandle + " clear");
        }

        public void smartDeclareFieldDiffOrder(Object itemHandle, Map<String, DiffAlgorithm[]> algorithmsMap) {
            events.add(itemHandle + " order");
        }

        public void failure(Throwable e) {
            events.add("failure");
        }

        List<String> of(String handle) {
            // Matching on the handle plus a space keeps "h1" from also taking events of "h10".
            synchronized (events) {
                return events.stream().filter(e -> e.startsWith(handle + " ")).collect(java.util.stream.Collectors.toList());
            }
        }

        void await(Predicate<Recorder> condition) throws InterruptedException {
            while (!condition.test(this)) {
                Thread.sleep(20);
            }
        }
    }

    static int freePort() {
        // Port 0 makes the OS choose the port. The socket is closed when the try ends, so the
        // provider or a peer can bind the port later.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * No notify_port is set here; tests that use the notify socket add it themselves.
     */
    NetworkedDataProviderTest() {
        params.put("name", "test");
        params.put("request_reply_port", Integer.toString(port));
        params.put("interface", "127.0.0.1");
        params.put("timeout", "2000");
    }

    @AfterEach
    void stop() {
        proxy.stopStreams("test done");
        standIns.forEach(RemoteDataAdapter::close);
    }

    private RemoteDataAdapter standIn(int notify, String user, String password, String identity) {
        // The peer is added to standIns before it starts, so stop closes it even if a later step
        // throws. Pass -1 as notify when no notify socket is used.
        RemoteDataAdapter remote = new RemoteDataAdapter("127.0.0.1", port, notify, user, password, identity, "bad", 30, "1.9.0", null);
        standIns.add(remote);
        remote.start();
        return remote;
    }

    @Test
    void itemsFlowOnTheNotifySocketUntilUnsubscribed() throws Exception {
        params.put("notify_port", Integer.toString(notifyPort));
        // The peer is started before init, so init finds it to connect with.
        standIn(notifyPort, null, null, null);
        proxy.init(params, null);
        Recorder recorder = new Recorder();
        proxy.setListener(recorder);

        proxy.subscribe("item1", "h1", false);
        proxy.subscribe("item2", "h2", false);
        // Each handle must first show snapshot 0, end of snapshot, then updates 1 and 2. For item
        // 1 these are "h1 snapshot 0 item1-0", "h1 eos", "h1 update 1 item1-1" and "h1 update 2
        // item1-2".
        recorder.await(r -> r.of("h1").size() >= 4 && r.of("h2").size() >= 4);
        for (String item : new String[] { "1", "2" }) {
            assertEquals(List.of("h" + item + " snapshot 0 item" + item + "-0", "h" + item + " eos",
                    "h" + item + " update 1 item" + item + "-1", "h" + item + " update 2 item" + item + "-2"),
                    recorder.of("h" + item).subList(0, 4));
        }

        proxy.unsubscribe("item1");
        proxy.unsubscribe("item2");
        // If the count is unchanged after 300 ms, neither item sends anything after its
        // unsubscribe.
        int received = recorder.events.size();
        Thread.sleep(300);
        assertEquals(received, recorder.events.size());
    }

    @Test
    void refusedItemIsNotKept() throws Exception {
        standIn(-1, null, null, null);
        proxy.init(params, null);

        // Here subscribe throws synchronously, and the item is not kept: the unsubscribe that
        // follows also throws.
        SubscriptionException e = assertThrows(SubscriptionException.class, () -> proxy.subscribe("bad1", "h", false));
        assertEquals("No data for item bad1", e.getMessage());
        assertThrows(SubscriptionException.class, () -> proxy.unsubscribe("bad1"));
    }

    @Test
    void notifySocketMustBringTheCredentialsAndTheIdentityOfTheRequestSocket() throws Exception {
        params.put("notify_port", Integer.toString(notifyPort));
        params.put("auth", "Y");
        params.put("auth.credentials.1.user", "remote");
        params.put("auth.credentials.1.password", "pw");
        params.put("CHECK_IDENTITY", "Y");
        // init runs on another thread because the test has to connect the peer and the notify
        // sockets while init waits. It is joined only after a correct notify socket connects.
        CompletableFuture<Void> init = CompletableFuture.runAsync(() -> {
            try {
                proxy.init(params, null);
            } catch (DataProviderException e) {
                throw new RuntimeException(e);
            }
        });
        // The test waits until the request port accepts connections, starts the peer with identity
        // A, then waits until the port refuses connections, which means the request socket has
        // been taken.
        awaitListening(port, true);
        standIn(-1, "remote", "pw", "A");
        awaitListening(port, false);

        try (Socket wrongPassword = notifySocket("bad", "A"); Socket otherIdentity = notifySocket("pw", "B")) {
            // A read of -1 means the provider closed the connection: once for a wrong password,
            // and once for identity B, which differs from A on the request socket.
            assertEquals(-1, wrongPassword.getInputStream().read());
            assertEquals(-1, otherIdentity.getInputStream().read());
        }
        // The correct socket stays open while init is joined; init must finish within 10 seconds.
        try (Socket right = notifySocket("pw", "A")) {
            init.get(10, TimeUnit.SECONDS);
        }
    }

    /**
     * The proxy listens for the request/reply socket until one is committed (a probe without
     * credentials is refused).
     */
    private static void awaitListening(int port, boolean listening) throws Exception {
        // Each probe opens and closes a connection. With listening true, the first accepted probe
        // returns; with false, the first ConnectException returns. Any other outcome retries after
        // 20 ms.
        while (true) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                if (listening) {
                    return;
                }
            } catch (ConnectException e) {
                if (!listening) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    private Socket notifySocket(String password, String identity) throws Exception {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), notifyPort);
        s.setSoTimeout(5000);
        PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
        // Sends one line with user remote plus the given password and identity. The PrintWriter
        // flushes on println, and the 5000 ms read timeout limits the reads the test makes on this
        // socket.
        out.println("1|RAC|S|user|S|remote|S|password|S|" + password + "|S|identity|S|" + identity);
        return s;
    }
}
