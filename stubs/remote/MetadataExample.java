/*
 * EXAMPLE playing the part of the server that loads the proxy metadata adapter (the kernel's
 * adapter-set loader, which cannot run here): it creates NetworkedMetadataProvider, initializes it
 * with a parameter map, makes a few calls and prints each answer. The answers come from the remote
 * metadata adapter, e.g. the RemoteMetadataAdapter stand-in beside this file.
 *
 * Run: java remote.MetadataExample port=N [user=alice password=secret]
 * (the proxy listens on 127.0.0.1:N; the user and password are those of the stand-in's table).
 */
package remote;

import com.soldanor.adapters.proxy.metadata.NetworkedMetadataProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MetadataExample {

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = RemoteMetadataAdapter.options(args);
        String user = opts.getOrDefault("user", "alice");
        String password = opts.getOrDefault("password", "secret");

        Map<String, String> params = new HashMap<>();
        params.put("name", "example");
        params.put("request_reply_port", opts.get("port"));
        params.put("interface", "127.0.0.1");
        params.put("timeout", "5000");

        NetworkedMetadataProvider proxy = new NetworkedMetadataProvider();
        System.out.println("init: waiting for the remote metadata adapter on port " + opts.get("port"));
        proxy.init(params, null);
        System.out.println("init: done");

        System.out.println("getItems(\"item1 item2 item3\"): "
                + Arrays.toString(proxy.getItems(user, "S1", "item1 item2 item3")));
        System.out.println("getSchema(\"bid ask last\"): "
                + Arrays.toString(proxy.getSchema(user, "S1", "item1 item2 item3", "bid ask last")));
        try {
            proxy.notifyUser(user, password, new HashMap<String, String>());
            System.out.println("notifyUser(" + user + ", good password): accepted");
        } catch (Exception e) {
            System.out.println("notifyUser(" + user + ", good password): " + e);
        }
        try {
            proxy.notifyUser(user, password + "-wrong", new HashMap<String, String>());
            System.out.println("notifyUser(" + user + ", bad password): accepted");
        } catch (Exception e) {
            System.out.println("notifyUser(" + user + ", bad password): " + e);
        }
        Map<String, String> context = new HashMap<>();
        context.put("REMOTE_IP", "127.0.0.1");
        proxy.notifyNewSession(user, "S1", context);
        System.out.println("notifyNewSession(" + user + ", S1): accepted");

        proxy.stopStreams("example done");
    }
}
