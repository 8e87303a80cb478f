package com.soldanor.client.request;

import com.soldanor.dispatch2.Invoker;
import com.soldanor.reflect.CleanupRef;
import com.soldanor.reflect.Resource;
import com.soldanor.reflect.Session;

/**
 * Task associated with some Resource to be acquired and released
 */
public abstract class AbstractSubscriptionTask extends Invoker {

    final Resource owner;
    final String name;
    /**
     * Volatile so a handle set in acquire is visible to release or close if they run on another
     * thread.
     */
    private volatile Session handle;

    /**
     * Creates a new instance of a <tt>AbstractSubscriptionTask</tt>
     */
    AbstractSubscriptionTask() {
        this.owner = null;
        this.name = null;
    }

    /**
     * Creates a new instance of a <tt>AbstractSubscriptionTask</tt>
     * 
     * @param parent
     *            the resource that will own this item
     * @param name
     *            the name of this object.
     */
    AbstractSubscriptionTask(Resource parent, String name) {
        this.owner = parent;
        this.name = name;

    }

    /**
     * Acquires a session on the owning resource, if any
     */
    void acquire() {
        if (owner != null) {
            handle = CleanupRef.createRef(owner.getResource(), name);
        }
    }

    /**
     * Release the session acquired for this task
     * 
     * @param success
     *            indicates whether the operation succeeded
     */
    void release(boolean success) {

        // Only a failed run calls getRef after isActive; a successful run calls isActive alone.
        if (handle != null) {
            handle.isActive();
            if (!success) {
                handle.getRef();
            }
        }
    }

    /**
     * Closes the session acquired for this task
     */
    void close() {
        if (handle != null) {
            handle.getRef();
        }
    }

}
