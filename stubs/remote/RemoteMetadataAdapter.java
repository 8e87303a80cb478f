/*
 * STAND-IN for the remote metadata adapter: in a real deployment a separate program, not part of
 * this repository, that holds the metadata logic behind the proxy metadata adapter
 * (com.soldanor.adapters.proxy.metadata.NetworkedMetadataProvider). Written from the proxy's own
 * protocol code (RemotingProtocol, MetadataProviderProtocol).
 *
 * It connects to the proxy's request_reply_port (retrying until the proxy listens), sends its
 * credentials first when given some, and answers every request from what it receives:
 * - MPI (init): its protocol version (option version, default 1.9.0);
 * - GIS: the items of the group name split on spaces; GSC: the fields of the schema split on
 *   spaces (an empty one refused with an ItemsException / SchemaException);
 * - NUS/NUA: the user and password checked against the table given at start, a wrong pair
 *   refused with an AccessException;
 * - GIT, GUI and the user data, by its own policy: every mode allowed, a DISTINCT snapshot of 10
 *   updates, no frequency, buffer or bandwidth limits, Table notifications wanted;
 * - notifications (NNS, NSC, NNT, NTC, NUM, MDA, MSA, MDC) acknowledged.
 * It can ask the proxy to force the termination of a session (FST); a CLOSE message of the proxy
 * is kept as the close reason.
 *
 * Run: java remote.RemoteMetadataAdapter port=N [host=127.0.0.1] [users=alice:secret,...]
 *      [user=U password=P] [version=1.9.0] [tls=Y [truststore=FILE truststore_password=PW]]
 * Standard input: "terminate <sessionID>" sends a FST request and prints the proxy's answer.
 * Over TLS (tls=Y): TlsRemoteMetadataAdapter, which overrides openSocket; for a data side, override answer.
 */
package remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RemoteMetadataAdapter {

    private static final long CONNECT_WAIT_MILLIS = 60000;

    private final String host;
    private final int port;
    private final Map<String, String> users;
    protected final String credentialsUser;
    protected final String credentialsPassword;
    protected final String version;
    protected final PrintStream trace;

    private volatile Socket socket;
    private PrintWriter out;
    private final Map<String, CompletableFuture<String>> pending = new ConcurrentHashMap<>();
    private final AtomicInteger requestIds = new AtomicInteger();
    private volatile String closeReason;
    private final CountDownLatch closed = new CountDownLatch(1);

    /**
     * @param users user to password, checked on NUS/NUA
     * @param credentialsUser credentials sent first to the proxy, if not null
     * @param trace where each line sent and received is printed, or null
     */
    public RemoteMetadataAdapter(String host, int port, Map<String, String> users,
            String credentialsUser, String credentialsPassword, String version, PrintStream trace) {
        this.host = host;
        this.port = port;
        this.users = users;
        this.credentialsUser = credentialsUser;
        this.credentialsPassword = credentialsPassword;
        this.version = version;
        this.trace = trace;
    }

    public void start() {
        Thread t = new Thread(this::run, "Remote Metadata Adapter");
        t.setDaemon(true);
        t.start();
    }

    protected Socket openSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    private void run() {
        try {
            socket = connect(port);
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            if (credentialsUser != null) {
                send("1|" + credentials());
            }
            String line;
            while ((line = in.readLine()) != null) {
                if (trace != null) {
                    trace.println("<- " + line);
                }
                receive(line);
            }
        } catch (IOException | InterruptedException e) {
            if (trace != null && closeReason == null) {
                trace.println("connection ended: " + e);
            }
        } finally {
            close();
            for (CompletableFuture<String> f : pending.values()) {
                f.completeExceptionally(new IOException("connection closed"));
            }
            closed.countDown();
        }
    }

    /**
     * Opens a socket to the proxy's port, retrying until the proxy listens.
     */
    protected Socket connect(int port) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + CONNECT_WAIT_MILLIS;
        while (true) {
            try {
                return openSocket(host, port);
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * The credentials message sent first, when credentials are given.
     */
    protected String credentials() {
        return credentials("", "Remote Metadata Adapter stand-in");
    }

    /**
     * The credentials message, with further pairs after the password and the given SDK name.
     */
    protected String credentials(String morePairs, String sdk) {
        return "RAC|S|user|S|" + enc(credentialsUser) + "|S|password|S|" + enc(credentialsPassword)
                + morePairs + "|S|enableClosePacket|S|true|S|SDK|S|" + enc(sdk);
    }

    protected synchronized void send(String line) {
        if (trace != null) {
            trace.println("-> " + line);
        }
        out.println(line);
        out.flush();
    }

    private void receive(String line) {
        String[] tokens = line.split("\\|", -1);
        String id = tokens[0];
        String method = tokens.length > 1 ? tokens[1] : "";
        if (id.equals("0") && method.equals("CLOSE")) {
            closeReason = tokens.length > 5 ? dec(tokens[5]) : null;
            return;
        }
        CompletableFuture<String> reply = pending.remove(id);
        if (reply != null) {
            reply.complete(line.substring(id.length() + 1));
            return;
        }
        // typed values follow the method as pairs: type, value
        List<String> values = new ArrayList<>();
        for (int i = 3; i < tokens.length; i += 2) {
            values.add(tokens[i - 1].equals("S") ? dec(tokens[i]) : tokens[i]);
        }
        send(id + "|" + answer(method, values));
    }

    /**
     * The body of the answer to a request of the proxy, computed from its values.
     */
    protected String answer(String method, List<String> values) {
        switch (method) {
            case "MPI":
                return "MPI|S|ARI.version|S|" + enc(version);
            case "GIS": {
                // user, group, session
                String[] items = split(values.get(1));
                if (items.length == 0) {
                    return "GIS|EI|" + enc("No items in group '" + values.get(1) + "'");
                }
                return "GIS" + strings(items);
            }
            case "GSC": {
                // user, group, schema, session
                String[] fields = split(values.get(2));
                if (fields.length == 0) {
                    return "GSC|ES|" + enc("No fields in schema '" + values.get(2) + "'");
                }
                return "GSC" + strings(fields);
            }
            case "NUS":
            case "NUA": {
                // user, password, [principal], headers
                String user = values.get(0);
                String password = values.get(1);
                if (user == null || password == null || !password.equals(users.get(user))) {
                    return method + "|EA|" + enc("Wrong user or password for user " + user);
                }
                return method + "|D|0.0|B|1";
            }
            case "GIT": {
                StringBuilder sb = new StringBuilder("GIT");
                for (int i = 0; i < values.size(); i++) {
                    sb.append("|I|10|D|0.0|M|RMDC");
                }
                return sb.toString();
            }
            case "GUI": {
                // user, items
                StringBuilder sb = new StringBuilder("GUI");
                for (int i = 1; i < values.size(); i++) {
                    sb.append("|I|0|D|0.0|M|RMDC");
                }
                return sb.toString();
            }
            case "NNS":
            case "NSC":
            case "NNT":
            case "NTC":
            case "NUM":
            case "MDA":
            case "MSA":
            case "MDC":
                return method + "|V";
            default:
                return method + "|E|" + enc("Unknown method " + method);
        }
    }

    /**
     * Asks the proxy to force the termination of a session and returns its answer, e.g. "FST|V".
     */
    public String forceSessionTermination(String sessionID) throws Exception {
        String id = "S" + requestIds.incrementAndGet();
        CompletableFuture<String> reply = new CompletableFuture<>();
        pending.put(id, reply);
        send(id + "|FST|S|" + enc(sessionID) + "|V");
        return reply.get(10, TimeUnit.SECONDS);
    }

    /**
     * The reason of the CLOSE message received from the proxy, if any.
     */
    public String getCloseReason() {
        return closeReason;
    }

    public boolean awaitClosed(long millis) throws InterruptedException {
        return closed.await(millis, TimeUnit.MILLISECONDS);
    }

    public void close() {
        closeQuietly(socket);
    }

    static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    private static String[] split(String names) {
        return names == null || names.trim().isEmpty() ? new String[0] : names.trim().split(" +");
    }

    private static String strings(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            sb.append("|S|").append(enc(v));
        }
        return sb.toString();
    }

    /**
     * Protocol string encoding: # for null, $ for empty, percent-encoding of the characters
     * special to the protocol (and of a lone # or $).
     */
    static String enc(String s) {
        if (s == null) {
            return "#";
        }
        if (s.isEmpty()) {
            return "$";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\r' || c == '\n' || c == '|' || c == '%' || c == '+' || (s.length() == 1 && (c == '#' || c == '$'))) {
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Decodes the strings of the proxy, url-encoded before init and percent-encoded after.
     */
    static String dec(String s) {
        if (s.equals("#")) {
            return null;
        }
        if (s.equals("$")) {
            return "";
        }
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /**
     * The options of a command line, each given as name=value.
     */
    static Map<String, String> options(String[] args) {
        Map<String, String> opts = new HashMap<>();
        for (String a : args) {
            int eq = a.indexOf('=');
            opts.put(a.substring(0, eq), a.substring(eq + 1));
        }
        return opts;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = options(args);
        Map<String, String> users = new HashMap<>();
        for (String pair : opts.getOrDefault("users", "").split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                users.put(pair.substring(0, colon), pair.substring(colon + 1));
            }
        }
        RemoteMetadataAdapter adapter = "Y".equalsIgnoreCase(opts.get("tls"))
                ? new TlsRemoteMetadataAdapter(opts.getOrDefault("host", "127.0.0.1"),
                        Integer.parseInt(opts.get("port")), users, opts.get("user"), opts.get("password"),
                        opts.getOrDefault("version", "1.9.0"), System.out, opts.get("truststore"), opts.get("truststore_password"))
                : new RemoteMetadataAdapter(opts.getOrDefault("host", "127.0.0.1"),
                Integer.parseInt(opts.get("port")), users, opts.get("user"), opts.get("password"),
                opts.getOrDefault("version", "1.9.0"), System.out);
        adapter.start();
        Thread commands = new Thread(() -> {
            try {
                BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                String line;
                while ((line = stdin.readLine()) != null) {
                    String[] cmd = line.trim().split(" +");
                    if (cmd.length == 2 && cmd[0].equals("terminate")) {
                        System.out.println("answer: " + adapter.forceSessionTermination(cmd[1]));
                    }
                }
            } catch (Exception e) {
                System.out.println("command failed: " + e);
            }
        });
        commands.setDaemon(true);
        commands.start();
        adapter.closed.await();
        System.out.println("closed" + (adapter.closeReason != null ? " by the proxy: " + adapter.closeReason : ""));
    }
}
