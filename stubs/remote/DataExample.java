/*
 * EXAMPLE playing the part of the server that loads the proxy data adapter (the kernel's
 * adapter-set loader, which cannot run here): it creates NetworkedDataProvider, initializes it
 * with a parameter map, sets a listener that prints every event, subscribes two Items, waits,
 * unsubscribes them and waits again, to show that nothing follows. The events come from the remote
 * data adapter, e.g. the RemoteDataAdapter stand-in beside this file.
 *
 * Run: java remote.DataExample port=N [notify_port=M] [seconds=5]
 * (the proxy listens on 127.0.0.1:N, and 127.0.0.1:M for the events when given).
 */
package remote;

import com.soldanor.adapters.proxy.data.NetworkedDataProvider;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.data.ItemEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DataExample {

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = RemoteMetadataAdapter.options(args);
        long millis = Long.parseLong(opts.getOrDefault("seconds", "5")) * 1000;

        Map<String, String> params = new HashMap<>();
        params.put("name", "example");
        params.put("request_reply_port", opts.get("port"));
        if (opts.containsKey("notify_port")) {
            params.put("notify_port", opts.get("notify_port"));
        }
        params.put("interface", "127.0.0.1");
        params.put("timeout", "5000");

        NetworkedDataProvider proxy = new NetworkedDataProvider();
        System.out.println("init: waiting for the remote data adapter on port " + opts.get("port"));
        proxy.init(params, null);
        System.out.println("init: done");

        // the handle of each Item is its name
        proxy.setListener(new ItemEventListener() {
            public void smartUpdate(Object itemHandle, Map event, boolean isSnapshot) {
                System.out.println(itemHandle + (isSnapshot ? " snapshot: " : " update: ") + new TreeMap<>(event));
            }

            public void smartEndOfSnapshot(Object itemHandle) {
                System.out.println(itemHandle + " end of snapshot");
            }

            public void smartClearSnapshot(Object itemHandle) {
                System.out.println(itemHandle + " clear snapshot");
            }

            public void smartDeclareFieldDiffOrder(Object itemHandle, Map<String, DiffAlgorithm[]> algorithmsMap) {
                System.out.println(itemHandle + " field diff order: " + algorithmsMap.keySet());
            }

            public void failure(Throwable e) {
                System.out.println("failure: " + e);
            }
        });

        proxy.subscribe("item1", "item1", false);
        proxy.subscribe("item2", "item2", false);
        System.out.println("subscribed item1 and item2");
        Thread.sleep(millis);

        proxy.unsubscribe("item1");
        proxy.unsubscribe("item2");
        System.out.println("unsubscribed item1 and item2");
        Thread.sleep(2000);

        proxy.stopStreams("example done");
    }
}
