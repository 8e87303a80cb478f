package com.soldanor.adapters.proxy.data;

import com.soldanor.adapters.proxy.ConnectionException;
import com.soldanor.adapters.proxy.InitException;
import com.soldanor.adapters.proxy.request_reply.StatisticsListener;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.data.SubscriptionException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Data Adapter served by a succession of proxies (NetworkedDataProvider) towards Remote
 * Servers, one at a time. A proxy waits in the background for its Remote Server; when that is
 * lost, the next proxy waits for a new one on the same ports. Each subscribed Item has an
 * ItemFlowManager, which the loss and the replacement of the proxy move from one to the other,
 * while the Item stays subscribed on the server side.
 * <BR>The parameters are those of NetworkedDataProvider, plus snapshot_recovery, which tells what
 * to do with the snapshot that a new Remote Server sends for an Item that was already flowing:
 * "none" (default) drops it; "try" passes it on as updates; "enforce" clears the Item on the loss
 * and passes the new snapshot on as updates.
 */
public class FailoverDataProvider implements SmartDataProvider {

    public static final String PARAM_SNAPSHOT_RECOVERY = "snapshot_recovery";

    /**
     * Pause before a new proxy after one that failed to connect or initialize.
     */
    private static final long RETRY_PAUSE_MILLIS = 1000;

    private final StatisticsListener statisticsListener;

    private Logger log = LoggerFactory.getLogger("SoldanorProxyAdapters");
    private Map params;
    private File configDir;
    private boolean trySnapshotRecovery;
    private boolean enforceSnapshotRecovery;

    private volatile ItemEventListener listener;

    /**
     * The flows of the subscribed Items, and the proxy that serves them, if any.
     */
    private final Map<String, ItemFlowManager> flows = new HashMap<>();
    private NetworkedDataProvider current;

    /**
     * The proxy waiting for its Remote Server, if any.
     */
    private volatile NetworkedDataProvider connecting;
    private volatile boolean closed;
    private int proxyCount;

    public FailoverDataProvider() {
        this(null);
    }

    /**
     * @param statisticsListener told of the requests of every proxy
     */
    public FailoverDataProvider(StatisticsListener statisticsListener) {
        this.statisticsListener = statisticsListener;
    }

    /**
     * Checks the configuration and starts waiting for the first Remote Server; Items subscribed
     * meanwhile get an empty snapshot and flow once it comes.
     */
    public void init(Map params, File configDir) throws DataProviderException {
        String recovery = (String) params.get(PARAM_SNAPSHOT_RECOVERY);
        if ("try".equals(recovery)) {
            trySnapshotRecovery = true;
        } else if ("enforce".equals(recovery)) {
            enforceSnapshotRecovery = true;
        } else if (recovery != null && !recovery.equals("none")) {
            throw new DataProviderException("Invalid param '" + PARAM_SNAPSHOT_RECOVERY + "': " + recovery);
        }
        new NetworkedDataProvider().initEmpty(params, configDir);
        this.params = params;
        this.configDir = configDir;
        String name = (String) params.get(NetworkedDataProvider.PARAM_NAME);
        log = LoggerFactory.getLogger("SoldanorProxyAdapters." + (name != null && name.length() > 0 ? name : RemoteDataProvider.DEFAULT_NAME) + ".failover");
        startConnecting();
    }

    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    /**
     * Not used: as a smart Data Adapter, this one is subscribed with the server's handle.
     */
    public void subscribe(String item, boolean needsIterator) {
    }

    public void subscribe(String item, Object handle, boolean needsIterator) throws SubscriptionException {
        ItemFlowManager flow;
        synchronized (this) {
            if (flows.containsKey(item)) {
                throw new SubscriptionException("Item " + item + " already subscribed");
            }
            flow = new ItemFlowManager(item, handle, listener, trySnapshotRecovery, enforceSnapshotRecovery);
            flows.put(item, flow);
            if (current != null) {
                flow.onNewProxy(current, flow);
            }
        }
        try {
            flow.start();
        } catch (RuntimeException e) {
            synchronized (this) {
                flows.remove(item);
            }
            throw e;
        }
    }

    public synchronized void unsubscribe(String item) throws SubscriptionException {
        ItemFlowManager flow = flows.remove(item);
        if (flow == null) {
            throw new SubscriptionException("Item " + item + " not subscribed");
        }
        try {
            flow.close();
        } catch (RuntimeException e) {
            log.warn("Item " + item + " unsubscribed from a failing proxy: " + e.getMessage());
        }
    }

    /**
     * A snapshot always ends, from the Remote Server or, while none is there, from the flow.
     */
    public boolean isSnapshotAvailable(String item) {
        return true;
    }

    /**
     * Stops the proxy in use and the one waiting for its Remote Server.
     */
    public void close() {
        closed = true;
        NetworkedDataProvider proxy = connecting;
        if (proxy != null) {
            proxy.interruptConnection();
        }
        synchronized (this) {
            if (current != null) {
                current.stopStreams("closed");
            }
        }
    }

    private void startConnecting() {
        Thread t = new Thread(this::connect, "Failover Data Adapter Connector");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Makes new proxies until one gets its Remote Server, or this adapter is closed.
     */
    private void connect() {
        while (!closed) {
            NetworkedDataProvider proxy = new NetworkedDataProvider();
            ProxyListener proxyListener = new ProxyListener(proxy);
            String failReason;
            try {
                proxy.initEmpty(params, configDir);
                proxy.setListener(proxyListener);
                connecting = proxy;
                if (closed) {
                    return;
                }
                proxy.startStreams(params, configDir, "P" + (++proxyCount), statisticsListener);
                if (attach(proxy, proxyListener)) {
                    return;
                }
                failReason = closed ? "closed" : "connection lost";
            } catch (ConnectionException e) {
                failReason = "connection failed";
            } catch (InitException e) {
                failReason = e.getPublicReason();
            } catch (DataProviderException e) {
                log.error("Proxy not started: " + e.getMessage());
                failReason = "DataProviderException on init";
            } catch (RuntimeException e) {
                log.error("Proxy not started", e);
                failReason = "connection error";
            } finally {
                connecting = null;
            }
            proxy.stopStreams(failReason);
            try {
                Thread.sleep(RETRY_PAUSE_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Makes the proxy the current one and moves every flow to it, unless it was lost meanwhile.
     */
    private synchronized boolean attach(NetworkedDataProvider proxy, ProxyListener proxyListener) {
        if (closed || proxyListener.lost) {
            return false;
        }
        current = proxy;
        log.info("Proxy connected to a Remote Server: " + flows.size() + " Items moved to it");
        for (ItemFlowManager flow : flows.values()) {
            try {
                flow.onNewProxy(proxy, flow);
            } catch (RuntimeException e) {
                log.warn("Item not resubscribed to the new proxy: " + e.getMessage());
            }
        }
        return true;
    }

    /**
     * The proxy failed: its flows are left without proxy until the next one is connected.
     */
    private void lost(ProxyListener proxyListener, Throwable cause) {
        synchronized (this) {
            if (proxyListener.lost) {
                return;
            }
            proxyListener.lost = true;
            if (current != proxyListener.proxy) {
                // not attached yet: connect() makes another one
                return;
            }
            current = null;
            for (ItemFlowManager flow : flows.values()) {
                flow.onLostProxy();
            }
        }
        log.warn("Remote Server lost (" + cause.getMessage() + "); waiting for a new one");
        proxyListener.proxy.stopStreams("failover");
        if (!closed) {
            startConnecting();
        }
    }

    /**
     * The listener of one proxy: the handle of each Item is its flow, which gets the events
     * together with their proxy.
     */
    private class ProxyListener implements ItemEventListener {

        private final NetworkedDataProvider proxy;
        private boolean lost;

        ProxyListener(NetworkedDataProvider proxy) {
            this.proxy = proxy;
        }

        public void smartUpdate(Object itemHandle, Map event, boolean isSnapshot) {
            ((ItemFlowManager) itemHandle).onUpdate(event, isSnapshot, proxy);
        }

        public void smartEndOfSnapshot(Object itemHandle) {
            ((ItemFlowManager) itemHandle).onEndOfSnapshot(proxy);
        }

        public void smartClearSnapshot(Object itemHandle) {
            ((ItemFlowManager) itemHandle).onClearSnapshot(proxy);
        }

        public void smartDeclareFieldDiffOrder(Object itemHandle, Map<String, DiffAlgorithm[]> algorithmsMap) {
            ((ItemFlowManager) itemHandle).onFieldDiffOrder(algorithmsMap, proxy);
        }

        public void failure(Throwable e) {
            lost(this, e);
        }
    }
}
