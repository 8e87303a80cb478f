/*
 * Tests FailoverDataProvider against RemoteDataAdapter peers that connect to the port it is
 * configured with, recording listener events in NetworkedDataProviderTest's Recorder. One test
 * closes the first peer and starts a second on the same port, then checks that the item is cleared
 * and refilled from the second peer. The other test has the peer refuse an item and checks that a
 * failure reaches the listener.
 */
package com.soldanor.adapters.proxy.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import remote.RemoteDataAdapter;

@Timeout(30)
class FailoverDataProviderTest {

    /**
     * These are the settings from NetworkedDataProviderTest's constructor, plus snapshot_recovery
     * set to enforce.
     */
    private static Map<String, String> params(int port) {
        Map<String, String> params = new HashMap<>();
        params.put("name", "test");
        params.put("request_reply_port", Integer.toString(port));
        params.put("interface", "127.0.0.1");
        params.put("timeout", "2000");
        params.put("snapshot_recovery", "enforce");
        return params;
    }

    @Test
    void itemFlowMovesToTheRemoteServerThatTakesOver() throws Exception {
        int port = NetworkedDataProviderTest.freePort();
        Map<String, String> params = params(port);
        FailoverDataProvider adapter = new FailoverDataProvider();
        NetworkedDataProviderTest.Recorder recorder = new NetworkedDataProviderTest.Recorder();
        adapter.setListener(recorder);
        adapter.init(params, null);
        // Both peers target the same port, and the second starts only after the first is closed,
        // so at most one feeds the provider at a time.
        RemoteDataAdapter first = new RemoteDataAdapter("127.0.0.1", port, -1, null, null, null, null, 30, "1.9.0", null);
        RemoteDataAdapter second = new RemoteDataAdapter("127.0.0.1", port, -1, null, null, null, null, 30, "1.9.0", null);
        try {
            first.start();
            adapter.subscribe("item1", "h1", false);
            // Waiting for the second update shows that the item flow from the first peer is
            // running before the takeover.
            recorder.await(r -> r.events.contains("h1 update 2 item1-2"));

            // Only events recorded after this index are checked, so events from the first peer
            // cannot match.
            int before = recorder.events.size();
            first.close();
            second.start();
            // the Item is cleared, then rebuilt from the snapshot of the second Remote Server
            recorder.await(r -> r.events.size() > before && r.events.subList(before, r.events.size()).contains("h1 update 1 item1-1"));
            List<String> after = recorder.events.subList(before, recorder.events.size());
            int clear = after.indexOf("h1 clear");
            // The slice must be exactly clear, then counters 0 and 1 from the second peer. Those
            // values arrive as updates, not snapshot events, because Recorder writes "update" when
            // isSnapshot is false.
            assertEquals(List.of("h1 clear", "h1 update 0 item1-0", "h1 update 1 item1-1"),
                    after.subList(clear, after.indexOf("h1 update 1 item1-1") + 1));

            adapter.unsubscribe("item1");
            // The count is taken after unsubscribe returns; if it still matches 200 ms later, no
            // more events came for item1.
            int received = recorder.events.size();
            Thread.sleep(200);
            assertEquals(received, recorder.events.size());
        } finally {
            adapter.close();
            first.close();
            second.close();
        }
    }

    @Test
    void subscriptionRefusedByTheRemoteServerIsReported() throws Exception {
        int port = NetworkedDataProviderTest.freePort();
        FailoverDataProvider adapter = new FailoverDataProvider();
        NetworkedDataProviderTest.Recorder recorder = new NetworkedDataProviderTest.Recorder();
        adapter.setListener(recorder);
        adapter.init(params(port), null);
        RemoteDataAdapter remote = new RemoteDataAdapter("127.0.0.1", port, -1, null, null, null, "bad", 30, "1.9.0", null);
        try {
            remote.start();
            adapter.subscribe("bad1", "h1", false);
            // subscribe returns here without throwing; the refusal arrives later as a failure
            // event, and the class timeout bounds the wait.
            recorder.await(r -> r.events.contains("failure"));
        } finally {
            adapter.close();
            remote.close();
        }
    }
}
