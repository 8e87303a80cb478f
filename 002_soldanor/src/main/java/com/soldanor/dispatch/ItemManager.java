package com.soldanor.dispatch;

import com.soldanor.component.metadata.ActivationException;
import com.soldanor.component.metadata.MetadataAdapter;
import com.soldanor.engine.protocol.ItemType;
import com.soldanor.reflect.logging.SessionLogger;
import com.soldanor.subscription.Context;

/**
 * The items of a subscription: its key and logger once started, its context and metadata adapter,
 * and whether it has been disposed.
 */
public class ItemManager {

    private final Context context;
    private final MetadataAdapter metadata;
    private volatile String key;
    private volatile SessionLogger logger;
    private volatile long disposeTime = -1L;
    private volatile boolean disposeNotified;

    public ItemManager(Context context, MetadataAdapter metadata) {
        this.context = context;
        this.metadata = metadata;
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
        return key + (context != null ? " of " + context.getName() : "");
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
}
