/*
 * STAND-IN for the remote data adapter: in a real deployment a separate program, not part of this
 * repository, that holds the data logic behind the proxy data adapter
 * (com.soldanor.adapters.proxy.data.NetworkedDataProvider). Written from the proxy's own protocol
 * code (RemotingProtocol, DataProviderProtocol); the connection code is RemoteMetadataAdapter's.
 *
 * It connects to the proxy's request_reply_port and, when given one, to its notify_port (each
 * retried until the proxy listens), sends its credentials first on each socket when given some
 * (with its instance identity, if any), and answers:
 * - DPI (init): its protocol version (option version, default 1.9.0);
 * - SUB: refused with a SubscriptionException for an Item already subscribed or whose name starts
 *   with the refuse prefix; otherwise accepted, and from then on, every period, the Item gets an
 *   event computed from its name and a counter (fields counter and value = name-counter): the
 *   first is the snapshot, followed by an end of snapshot, the others are updates;
 * - USB: stops the Item's events (refused for an Item not subscribed).
 * The events go on the notify socket when there is one, else on the request/reply socket.
 *
 * Run: java remote.RemoteDataAdapter port=N [notify_port=M] [host=127.0.0.1] [user=U password=P]
 *      [identity=I] [refuse=PREFIX] [period=1000] [version=1.9.0]
 */
package remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RemoteDataAdapter extends RemoteMetadataAdapter {

    private final int notifyPort;
    private final String identity;
    private final String refusePrefix;
    private final long period;

    private volatile Socket notifySocket;
    private PrintWriter notifyOut;
    private final Map<String, Flow> flows = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Remote Data Adapter events");
        t.setDaemon(true);
        return t;
    });

    /**
     * @param notifyPort the proxy's notify port, or -1 for events on the request/reply socket
     * @param credentialsUser credentials sent first to the proxy, if not null
     * @param identity instance identity sent with the credentials, if not null
     * @param refusePrefix the Items whose name starts with it are refused, if not null
     * @param period milliseconds between the events of an Item
     * @param trace where each line sent and received is printed, or null
     */
    public RemoteDataAdapter(String host, int port, int notifyPort, String credentialsUser, String credentialsPassword,
            String identity, String refusePrefix, long period, String version, PrintStream trace) {
        super(host, port, new HashMap<String, String>(), credentialsUser, credentialsPassword, version, trace);
        this.notifyPort = notifyPort;
        this.identity = identity;
        this.refusePrefix = refusePrefix;
        this.period = period;
    }

    @Override
    public void start() {
        if (notifyPort >= 0) {
            Thread t = new Thread(this::runNotify, "Remote Data Adapter notify");
            t.setDaemon(true);
            t.start();
        }
        super.start();
    }

    /**
     * Opens the notify socket; the proxy only reads from it, so its end closes everything.
     */
    private void runNotify() {
        try {
            notifySocket = connect(notifyPort);
            synchronized (this) {
                notifyOut = new PrintWriter(new OutputStreamWriter(notifySocket.getOutputStream(), StandardCharsets.UTF_8));
            }
            if (credentialsUser != null) {
                sendNotify("1|" + credentials());
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(notifySocket.getInputStream(), StandardCharsets.UTF_8));
            while (in.readLine() != null) {
                // nothing expected
            }
        } catch (IOException | InterruptedException e) {
            // closed
        } finally {
            close();
        }
    }

    @Override
    protected String credentials() {
        return credentials(identity != null ? "|S|identity|S|" + enc(identity) : "", "Remote Data Adapter stand-in");
    }

    @Override
    protected String answer(String method, List<String> values) {
        switch (method) {
            case "DPI":
                return "DPI|S|ARI.version|S|" + enc(version);
            case "SUB": {
                String item = values.get(0);
                if (refusePrefix != null && item.startsWith(refusePrefix)) {
                    return "SUB|EU|" + enc("No data for item " + item);
                }
                Flow flow = new Flow(item);
                if (flows.putIfAbsent(item, flow) != null) {
                    return "SUB|EU|" + enc("Item " + item + " already subscribed");
                }
                // the first event follows the reply
                flow.task = timer.scheduleAtFixedRate(flow::next, period, period, TimeUnit.MILLISECONDS);
                return "SUB|V";
            }
            case "USB": {
                Flow flow = flows.remove(values.get(0));
                if (flow == null) {
                    return "USB|EU|" + enc("Item " + values.get(0) + " not subscribed");
                }
                flow.stop();
                return "USB|V";
            }
            default:
                return super.answer(method, values);
        }
    }

    /**
     * The events of one subscribed Item; none is sent once stopped.
     */
    private class Flow {
        private final String item;
        private int counter;
        private boolean stopped;
        private volatile ScheduledFuture<?> task;

        Flow(String item) {
            this.item = item;
        }

        synchronized void next() {
            if (stopped) {
                return;
            }
            int n = counter++;
            String fields = "|S|counter|S|" + n + "|S|value|S|" + enc(item + "-" + n);
            notifyEvent("UPD|S|" + enc(item) + "|B|" + (n == 0 ? "1" : "0") + fields);
            if (n == 0) {
                notifyEvent("EOS|S|" + enc(item));
            }
        }

        synchronized void stop() {
            stopped = true;
            ScheduledFuture<?> t = task;
            if (t != null) {
                t.cancel(false);
            }
        }
    }

    /**
     * Sends a notification, prefixed by its send time.
     */
    private void notifyEvent(String body) {
        String line = System.currentTimeMillis() + "|" + body;
        if (notifyPort >= 0) {
            sendNotify(line);
        } else {
            send(line);
        }
    }

    private synchronized void sendNotify(String line) {
        if (notifyOut == null) {
            return;
        }
        if (trace != null) {
            trace.println("=> " + line);
        }
        notifyOut.println(line);
        notifyOut.flush();
    }

    @Override
    public void close() {
        for (Flow flow : flows.values()) {
            flow.stop();
        }
        flows.clear();
        timer.shutdownNow();
        closeQuietly(notifySocket);
        super.close();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = options(args);
        RemoteDataAdapter adapter = new RemoteDataAdapter(opts.getOrDefault("host", "127.0.0.1"),
                Integer.parseInt(opts.get("port")), Integer.parseInt(opts.getOrDefault("notify_port", "-1")),
                opts.get("user"), opts.get("password"), opts.get("identity"), opts.get("refuse"),
                Long.parseLong(opts.getOrDefault("period", "1000")), opts.getOrDefault("version", "1.9.0"), System.out);
        adapter.start();
        adapter.awaitClosed(Long.MAX_VALUE);
        System.out.println("closed" + (adapter.getCloseReason() != null ? " by the proxy: " + adapter.getCloseReason() : ""));
    }
}
