package com.soldanor.dispatch;

import java.util.List;

import com.soldanor.component.metadata.ActivationException;
import com.soldanor.component.metadata.MetadataAdapter;
import com.soldanor.engine.protocol.ItemType;
import com.soldanor.kernel.ActionException;
import com.soldanor.metadata.exceptions.TaskException;
import com.soldanor.reflect.logging.SessionLogger;
import com.soldanor.subscription.Context;
import com.soldanor.util.execution.RejectedCommandException;

/**
 * The items of a subscription: its key and logger once started, its context and metadata adapter,
 * and whether it has been disposed. Its items are subscribed and removed by commands, one at a time
 * in its execution context, and the item registry reads them.
 */
public class ItemManager {

    private final Context context;
    private final MetadataAdapter metadata;
    private volatile String key;
    private volatile SessionLogger logger;
    private volatile long disposeTime = -1L;
    private volatile boolean disposeNotified;
    private final ExecutionContext commands = new ExecutionContext(ServerContext.shared());
    private final SessionRegistry registry;
    private final ItemTracker tracker;
    private final PendingSubscriptions pending;

    public ItemManager(Context context, MetadataAdapter metadata) {
        this.context = context;
        this.metadata = metadata;
        this.registry = new SessionRegistry(context);
        this.tracker = new ItemTracker(registry);
        this.pending = new PendingSubscriptions(tracker);
    }

    /**
     * Subscribes the items of the subscription, started.
     *
     * @return whether any item was added
     */
    public boolean subscribe(Subscription subscription) throws ActionException {
        boolean[] added = new boolean[1];
        new SubscribeAction(this, commands, subscription, added).perform();
        return added[0];
    }

    /**
     * Removes the item; without keepAlive, the last removal disposes the subscription.
     */
    public void remove(Item item, boolean keepAlive) throws ActionException {
        new ItemRemoval(this, commands, item, keepAlive).perform();
    }

    /**
     * Delivers an update of the item: at once when no command runs on the items, otherwise when it
     * ends, so that updates keep their order with the subscriptions and removals.
     */
    public void deliver(Item item, boolean replace) throws TaskException, RejectedCommandException {
        commands.submit(() -> tracker.setCurrent(item, replace));
    }

    /**
     * Has a failure of the call reported to the listener of the items.
     */
    public void watch(PendingCall call) {
        call.setErrorHandler(new ResponseHandler(this, call));
    }

    /**
     * Sets the listener of the items (they open, get data, fail, close).
     */
    public void setListener(SessionItemListener listener) {
        tracker.setListener(listener);
    }

    /**
     * @return the items subscribed, in the order they were added
     */
    public List<Item> getItems() {
        return tracker.getItems();
    }

    /**
     * @return the registry of the items, by name, with their counts
     */
    public ItemRegistry getRegistry() {
        return registry.getItems();
    }

    public Context getContext() {
        return context;
    }

    public MetadataAdapter getMetadata() {
        return metadata;
    }

    /**
     * @return the key of the subscription, null until it is started
     */
    public String getKey() {
        return key;
    }

    public SessionLogger getLogger() {
        return logger;
    }

    /**
     * @return a description of the subscription for the log
     */
    public String getInfo() {
        return key + (context != null ? " of " + context.getUser() : "");
    }

    /**
     * Starts the subscription under its key.
     */
    public void start(String key, SessionLogger logger) {
        this.key = key;
        this.logger = logger;
    }

    public synchronized void dispose() {
        if (disposeTime < 0L) {
            disposeTime = System.currentTimeMillis();
            commands.close();
        }
    }

    public boolean isDisposed() {
        return disposeTime >= 0L;
    }

    /**
     * @return when the subscription was disposed, -1 while it is not
     */
    public long getDisposeTime() {
        return disposeTime;
    }

    public void setDisposeNotified(boolean notified) {
        this.disposeNotified = notified;
    }

    /**
     * @return the item that tells a session that the subscription is gone
     */
    public Item getDisposalItem() {
        return ItemType.SHUTDOWN.item();
    }

    /**
     * Activates the subscription for the item.
     *
     * @return whether the subscription is being disposed, so that the item cannot have it
     */
    public boolean activate(Item item, boolean snapshot, boolean silent, boolean forced) throws ActivationException {
        return isDisposed();
    }

    public static ItemTracker getTracker(ItemManager manager) {
        return manager.tracker;
    }

    static PendingSubscriptions getPending(ItemManager manager) {
        return manager.pending;
    }

    /**
     * Ends a removal: the subscription is disposed once its last item is gone, unless kept alive.
     */
    public static void completeRemoval(ItemManager manager, boolean keepAlive) {
        if (!keepAlive && manager.tracker.isEmpty()) {
            manager.dispose();
        }
    }
}
