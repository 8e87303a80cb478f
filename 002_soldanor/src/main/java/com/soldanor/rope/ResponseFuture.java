/*
 * Carries one AsciiLine response from the thread that completes it to the threads that wait for
 * it, through a single CompletableFuture.
 */
package com.soldanor.rope;

import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.CleanupRef;
import com.soldanor.reflect.Session;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Wrapper for a CompletableFuture holding the response; completion
 * runs inside a cleanup scope.
 */
public class ResponseFuture {
    private final CompletableFuture<AsciiLine> future = new CompletableFuture<>();
    
    private static final String tag = "".intern();

    static final boolean assertionsDisabled;
    static {
        assertionsDisabled = !ResponseFuture.class.desiredAssertionStatus();
    
    }
    
    public void complete(AsciiLine resp) {
        // Completion happens between CleanupRef.open and the getRef call in finally, so getRef
        // runs however complete returns. Only the first completion of a CompletableFuture takes
        // effect, and later calls leave the stored response unchanged.
        Session refcnt = CleanupRef.open(CleanupRef.DEFAULT.get(), tag);
        try {
            future.complete(resp);
        } finally {
            refcnt.getRef();
        }
    }

    public boolean isComplete() {
        return future.isDone();
    }

    public AsciiLine awaitResponse()  {
        try {
            // Blocks until complete is called; an interrupt or a failed future throws
            // AssertionError with assertions on and returns null otherwise.
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
        }
        return null;
    }

    public CompletableFuture<AsciiLine> getFuture() {
        return future;
    }

    
}
