/*
 * Bundles a dispatcher, a sink and a DataSchema context so that run() hands the context and sink
 * to the dispatcher. Within the package, the private context is reachable through getContext.
 */
package com.soldanor.metadata;

import com.soldanor.init.InitException;
import com.soldanor.o.g.adapters.NotificationDispatcher;
import com.soldanor.o.g.adapters.NotificationSink;

public class NotificationTask {
    public final NotificationDispatcher dispatcher;
    public final NotificationSink sink;

    // Static accessor for the task's private context
    static DataSchema getContext(NotificationTask task) {
        return task.context;
    }

    private final DataSchema context;

    public NotificationTask(NotificationDispatcher dispatcher, NotificationSink sink, DataSchema context) {
        this.dispatcher = dispatcher;
        this.sink = sink;
        this.context = context;

    }

    /**
     * An InitException from dispatch propagates to the caller.
     */
    public void run() throws InitException {
        this.dispatcher.dispatch(context, sink);
    }
}
