/*
 * Task that finishes when a CompletableFuture does: run registers a handler that signals the
 * future's exception as an error, or completes the task when the future succeeded.
 */
package com.soldanor.client.request;

import com.soldanor.reflect.Resource;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

public class FutureCompletion<T> extends TracedTask {
    private CompletableFuture<T> future;
    private BiFunction<T, Throwable, Void> handler = (result, e) -> {
        String t = Frame.getToken();
        // With the token set, an exceptional result only signals the error and skips complete.
        if (e != null) {
            this.signalError(e);
            if (t != null) {
                return null;
            }
        }

        this.complete();
        return null;
    };

    public FutureCompletion(CompletableFuture<T> future) {
        this.future = future;
    }

    public FutureCompletion(CompletableFuture<T> future, Resource d, String u) {
        super(d, u);
        this.future = future;
    }

    @Override
    public final void run() {
        this.future.handle(this.handler);
    }
}
