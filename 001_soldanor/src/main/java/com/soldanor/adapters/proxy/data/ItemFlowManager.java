/*
 * Relays the event flow of one item from whichever data provider proxy is currently attached to a
 * server-side listener, keeping the flow consistent while proxies are lost and replaced. The flags
 * started, snapshotted, resumed and closed, all guarded by the instance monitor, decide what is
 * forwarded. Callers are expected to call start before close, and to alternate onNewProxy and
 * onLostProxy. Callbacks from any provider other than the current one are ignored. A lost proxy
 * gets its snapshot closed, and cleared if enforced, and a later proxy is resubscribed with its
 * snapshot handled as recovery.
 */
package com.soldanor.adapters.proxy.data;

import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.data.FailureException;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.data.SubscriptionException;

import java.util.Map;

/**
 * A <code>ItemFlowManager</code> holds information about a particular active item and allows to
 * manage three things at the same time:
 * <ul>
 * <li>dialog with one or more specific remote adapters Instances</li>
 * <li>automatic recovery in case of interruptions</li>
 * <li>first passing/filtering of events</li>
 * </ul>
 */
class ItemFlowManager {

    private final String name;
    private final Object serverSideHandle;
    private final ItemEventListener serverSideListener;
    private final boolean trySnapshotRecovery;
    private final boolean enforceSnapshotRecovery;

    /**
     * Each of these four flags is only ever set to true, never reset, so an instance serves a
     * single start/close lifecycle.
     */
    private boolean started;
    private boolean snapshotted;
    private boolean resumed;
    private boolean closed;
    private SmartDataProvider currProxy;
    private Object proxySideHandle;

    public ItemFlowManager(String name,
                           Object serverSideHandle,
                           ItemEventListener serverSideListener,
                           boolean trySnapshotRecovery,
                           boolean enforceSnapshotRecovery) {
        this.name = name;
        this.serverSideHandle = serverSideHandle;
        this.serverSideListener = serverSideListener;
        this.trySnapshotRecovery = trySnapshotRecovery;
        this.enforceSnapshotRecovery = enforceSnapshotRecovery;
    }

    /**
     * Requires that no proxy is attached. On a live flow, the new proxy is subscribed at once and
     * the flow is marked resumed. Its snapshot events then take the recovery path in onUpdate, and
     * its end of snapshot is swallowed; snapshotted holds because onLostProxy already closed the
     * snapshot.
     */
    public synchronized void onNewProxy(SmartDataProvider proxy, Object handle) {
        assert currProxy == null;
        this.currProxy = proxy;
        this.proxySideHandle = handle;
        if (started && !closed) {
            assert snapshotted;
            // the flow is being recovered from the new proxy
            resumed = true;
            subscribeToProxy(name);
        }
    }

    public synchronized void onLostProxy() {
        assert currProxy != null;
        currProxy = null;
        if (started && !closed) {
            // Closes the snapshot on behalf of the lost proxy so the listener is not left in
            // snapshot state. When enforceSnapshotRecovery is set, the snapshot is also cleared so
            // the recovered one can replace it.
            if (!snapshotted) {
                serverSideListener.smartEndOfSnapshot(serverSideHandle);
                snapshotted = true;
            }
            if (enforceSnapshotRecovery) {
                serverSideListener.smartClearSnapshot(serverSideHandle);
            }
        }
    }

    public synchronized void start() {
        assert !started && !snapshotted && !closed;
        // With no proxy yet, the flow begins with an empty, already closed snapshot, just as if a
        // proxy had been lost.
        if (currProxy == null) {
            serverSideListener.smartEndOfSnapshot(serverSideHandle);
            snapshotted = true;
            if (enforceSnapshotRecovery) {
                serverSideListener.smartClearSnapshot(serverSideHandle);
            }
        } else {
            // subscribe
            subscribeToProxy(name);
        }
        // Set after the branch; onNewProxy reads it to decide whether to subscribe a later proxy.
        started = true;
    }

    public synchronized void close() {
        assert started && !closed;
        // With no proxy attached there is nothing to unsubscribe.
        if (currProxy == null) {
            // forgive
        } else {
            // unsubscribe
            if (!resumed) {
                unsubscribeToProxy(name);
            } else {
                unsubscribeToProxy(name);
            }
        }
        // Once set, every later provider callback becomes a no-op.
        closed = true;
    }

    public synchronized void onUpdate(Map event, boolean isSnapshot, SmartDataProvider source) {
        // The identity check discards late events from a replaced or lost provider; after
        // onLostProxy currProxy is null, so every source fails it.
        if (source != currProxy) {
            // forgive
        } else {
            if (!closed) {
                // On a resumed flow, snapshot events are passed on as ordinary updates when either
                // recovery flag is set, and are dropped otherwise, since the listener has already
                // seen the end of snapshot.
                if (isSnapshot && resumed) {
                    if (trySnapshotRecovery) {
                        serverSideListener.smartUpdate(serverSideHandle, event, false);
                    } else if (enforceSnapshotRecovery) {
                        serverSideListener.smartUpdate(serverSideHandle, event, false);
                    } else {
                        // snapshot events from a resumed flow are dropped
                    }
                } else {
                    // not a recovery snapshot: forwarded as is
                    serverSideListener.smartUpdate(serverSideHandle, event, isSnapshot);
                }
            }
        }
    }

    public synchronized void onFieldDiffOrder(Map<String, DiffAlgorithm[]> algorithms, SmartDataProvider source) {
        if (source != currProxy) {
            // forgive
        } else {
            if (!closed) {
                serverSideListener.smartDeclareFieldDiffOrder(serverSideHandle, algorithms);
            }
        }
    }

    public synchronized void onEndOfSnapshot(SmartDataProvider source) {
        if (source != currProxy) {
            // forgive
        } else {
            if (!closed) {
                if (resumed) {
                    assert snapshotted;
                    // the end of a recovery snapshot is not forwarded,
                    // as the original snapshot was already closed
                } else {
                    serverSideListener.smartEndOfSnapshot(serverSideHandle);
                    snapshotted = true;
                }
            }
        }
    }

    public synchronized void onClearSnapshot(SmartDataProvider source) {
        if (source != currProxy) {
            // forgive
        } else {
            if (!closed) {
                serverSideListener.smartClearSnapshot(serverSideHandle);
            }
        }
    }

    private void subscribeToProxy(String subscrName) {
        // Subscription errors are reported through the listener's failure callback instead of
        // propagating to the caller of start or onNewProxy.
        try {
            currProxy.subscribe(subscrName, proxySideHandle, true);
        } catch (SubscriptionException e) {
            serverSideListener.failure(e);
        } catch (FailureException e) {
            serverSideListener.failure(e);
        }
    }

    private void unsubscribeToProxy(String subscrName) {
        // Unsubscribe errors are asserted never to happen and are otherwise ignored, so close
        // always completes.
        try {
            currProxy.unsubscribe(subscrName);
        } catch (SubscriptionException e) {
            assert false;
        } catch (FailureException e) {
            assert false;
        }
    }

}
