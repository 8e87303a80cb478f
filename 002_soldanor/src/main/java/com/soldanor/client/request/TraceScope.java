/*
 * Optional tracing span around a task's start. runTraced opens a span when a resource was given,
 * leaves it after the body, and finishes it at once only if the body threw. Otherwise closeSpan
 * finishes it when the task ends.
 */
package com.soldanor.client.request;

import com.soldanor.reflect.CleanupRef;
import com.soldanor.reflect.Resource;
import com.soldanor.reflect.Session;

public class TraceScope {
    private final Resource resource;
    private final String name;
    /**
     * Volatile so the span set in runTraced is seen by whichever thread later calls closeSpan.
     */
    private volatile Session span;

    TraceScope() {
        this.resource = null;
        this.name = null;
    }

    TraceScope(Resource d, String u) {
        this.resource = d;
        this.name = u;
    }

    private void startSpan() {
        if (this.resource != null) {
            this.span = CleanupRef.open(this.resource.getTracer(), this.name);
        }

    }

    private void endSpan(boolean success) {
        if (this.span != null) {
            this.span.leave();
            if (!success) {
                this.span.finish();
            }
        }

    }

    private void finishSpan() {
        if (this.span != null) {
            this.span.finish();
        }

    }

    final void runTraced(Runnable t) {
        this.startSpan();
        boolean success = false;

        try {
            t.run();
            success = true;
        } finally {
            this.endSpan(success);
        }

    }

    static void closeSpan(TraceScope self) {
        self.finishSpan();
    }
}
