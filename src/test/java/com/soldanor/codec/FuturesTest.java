/*
 * Checks the codec package's futures. Listeners added before the outcome is set are called when it
 * is set, and listeners added after are called at once on add. Each is called once, with the
 * failure in the argument slot matching the setter used and nulls elsewhere. A second setter call
 * leaves earlier notifications unchanged. A listener that throws does not stop the next one, and
 * its exception propagates out of the setting call.
 */
package com.soldanor.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The listenable futures: one outcome, each listener notified once with the result or the typed failure.
 */
class FuturesTest {

    /**
     * Each listener appends its tag and the arguments it got, so the order and slot of every call
     * can be compared.
     */
    private final List<List<Object>> calls = new ArrayList<>();

    @Test
    void completableResultNotifiesEachListenerOnceWithTheTypedFailure() {
        CompletableResult<String, IOException, InterruptedException, IllegalAccessException> future =
                new CompletableResult<>("call");
        FiveErrorHandler early = new FiveErrorHandler(future) {
            @Override
            public void onFailure(Exception e1, Exception e2, Exception e3, RuntimeException re, Error err) {
                calls.add(Arrays.asList("early", e1, e2, e3, re, err));
            }
        };
        future.addListener(early);
        // Nothing is called before an outcome is set.
        assertEquals(0, calls.size());

        InterruptedException failure = new InterruptedException();
        future.setSecondError(failure);
        // setSecondError places the InterruptedException in the second of the three checked slots;
        // all others are null.
        assertEquals(Arrays.asList("early", null, failure, null, null, null), calls.get(0));

        future.addListener(new FiveErrorHandler(future) {
            @Override
            public void onFailure(Exception e1, Exception e2, Exception e3, RuntimeException re, Error err) {
                calls.add(Arrays.asList("late", e1, e2, e3, re, err));
            }
        });
        // A listener added after the failure is called during addListener with the same stored
        // failure.
        assertEquals(Arrays.asList("late", null, failure, null, null, null), calls.get(1));

        IllegalStateException runtime = new IllegalStateException();
        future.setRuntimeError(runtime);
        // A later runtime error adds no call, so the first outcome stands.
        assertEquals(2, calls.size());
    }

    @Test
    void listenableResultDeliversTheRuntimeFailureAndTheResult() {
        ListenableResult<String> future = new ListenableResult<>("lookup");
        future.addCallback(new TwoErrorHandler(future) {
            @Override
            public void onError(RuntimeException re, Error err) {
                calls.add(Arrays.asList("error", re, err));
            }
        });
        future.addCallback(new ResultCallback(future) {
            @Override
            public void onResult(Object result) {
                calls.add(Arrays.asList("result", result));
            }
        });
        future.setResult("done");
        // Setting a result also calls the two-error handler, with both slots null, and in the
        // order the callbacks were added.
        assertEquals(Arrays.asList(Arrays.asList("error", null, null), Arrays.asList("result", "done")), calls);

        ListenableResult<String> failed = new ListenableResult<>("failed");
        failed.addCallback(new ResultCallback(failed) {
            @Override
            public void onResult(Object result) {
                calls.add(Arrays.asList("unexpected", result));
            }
        });
        AssertionError fatal = new AssertionError("fatal");
        // The result callback is not called for a failure, so no "unexpected" entry appears.
        failed.setError(fatal);
        failed.addCallback(new TwoErrorHandler(failed) {
            @Override
            public void onError(RuntimeException re, Error err) {
                calls.add(Arrays.asList("error", re, err));
            }
        });
        // The handler added after the failure gets the AssertionError in the Error slot.
        assertEquals(Arrays.asList("error", null, fatal), calls.get(2));
        assertEquals(3, calls.size());
    }

    @Test
    void exceptionFuturesPassTheirCheckedErrors() {
        DualExceptionFuture<Void, IOException, InterruptedException> dual = new DualExceptionFuture<>("dual");
        dual.addListener(new ErrorHandler(dual) {
            @Override
            public void onFailure(Exception e1, Exception e2, RuntimeException re, Error err) {
                calls.add(Arrays.asList("dual", e1, e2, re, err));
            }
        });
        IOException io = new IOException();
        // failWithFirst puts the IOException in the first checked slot.
        dual.failWithFirst(io);

        ExceptionFuture<Void, IOException> single = new ExceptionFuture<>("single");
        // Failing before adding the listener still reaches it, on add.
        single.fail(io);
        single.addListener(new CallbackHolder(single) {
            @Override
            public void onFailure(Exception e, RuntimeException re, Error err) {
                calls.add(Arrays.asList("single", e, re, err));
            }
        });

        assertEquals(Arrays.asList(Arrays.asList("dual", io, null, null, null), Arrays.asList("single", io, null, null)),
                calls);
    }

    @Test
    void aFailingListenerDoesNotStopTheOthers() {
        ExceptionFuture<Void, IOException> future = new ExceptionFuture<>("failing");
        IllegalStateException broken = new IllegalStateException("listener");
        future.addListener(new CallbackHolder(future) {
            @Override
            public void onFailure(Exception e, RuntimeException re, Error err) {
                throw broken;
            }
        });
        future.addListener(new CallbackHolder(future) {
            @Override
            public void onFailure(Exception e, RuntimeException re, Error err) {
                calls.add(Arrays.asList("second", e));
            }
        });
        IOException io = new IOException();
        // fail throws the first listener's exception, but only after the second listener has run.
        assertSame(broken, assertThrows(IllegalStateException.class, () -> future.fail(io)));
        assertEquals(Arrays.asList(Arrays.asList("second", io)), calls);
    }
}
