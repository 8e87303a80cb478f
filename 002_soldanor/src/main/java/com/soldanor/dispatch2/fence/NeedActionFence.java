package com.soldanor.dispatch2.fence;

import com.soldanor.dispatch2.QuadErrorTask;
import com.soldanor.kernel.queue.Endpoint;
import com.soldanor.reflect.CleanupRef;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A fence in the tasks of an executor: it completes once the tasks before it have run, for the work
 * on an endpoint; it cannot fail.
 */
public class NeedActionFence extends QuadErrorTask<RuntimeException, RuntimeException, RuntimeException, RuntimeException> {

    private final Endpoint endpoint;
    private final boolean needsAction;
    private final AtomicReference<CleanupRef> ref;
    private final String name;

    public NeedActionFence(Endpoint endpoint, boolean needsAction, AtomicReference<CleanupRef> ref, String name) {
        this.endpoint = endpoint;
        this.needsAction = needsAction;
        this.ref = ref;
        this.name = name;
    }

    @Override
    protected void start() {
        complete();
    }
}
