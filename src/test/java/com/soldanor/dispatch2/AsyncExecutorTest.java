/*
 * Each test passes a Completion to runAsync, whose process registers an error listener and returns
 * an Outcome; Recorder plays both roles and reaches Target.handle by name through invoke. A
 * failure of the entry point is handed to onError and to fail, and a clean end gives onError a
 * single null. When process first runs a task, the entry point waits for it and runs on the thread
 * that completes it.
 */
package com.soldanor.dispatch2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.threading.scheduler.BoundedExecutor;
import com.soldanor.util.threading.PoolConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * AsyncExecutor.runAsync runs entry points and delivers their failures to the registered listener.
 */
class AsyncExecutorTest {

    /**
     * handle logs the request with the running thread's name, so a test can tell where it ran, and
     * throws IOException for requests starting with bad.
     */
    static class Target extends RequestHandler {
        final List<String> calls = new ArrayList<String>();

        @EntryPoint
        public Outcome handle(String request, AsyncExecutor exec) throws IOException {
            calls.add(request + " on " + Thread.currentThread().getName());
            if (request.startsWith("bad")) {
                throw new IOException(request);
            }
            return null;
        }

        /**
         * Has the same shape as handle but no EntryPoint annotation, which invoke refuses.
         */
        public Outcome hidden(String request, AsyncExecutor exec) {
            return null;
        }
    }

    /** Records what the executor delivers; done once it has been told everything. */
    static class Recorder implements Completion, ErrorListener {
        final Target target = new Target();
        final List<Throwable> errors = new ArrayList<Throwable>();
        final List<Throwable> failures = new ArrayList<Throwable>();
        final String request;
        final Task first;

        Recorder(String request, Task first) {
            this.request = request;
            this.first = first;
        }

        @Override
        public Outcome process(AsyncExecutor exec) {
            // Registering before runTask and invoke lets this listener receive either the failure
            // or the null of a clean end.
            exec.register(this);
            if (first != null) {
                exec.runTask(first);
            }
            return target.invoke("handle", exec, request);
        }

        @Override
        public void fail(Throwable reason) {
            failures.add(reason);
        }

        @Override
        public void onError(Throwable t) {
            errors.add(t);
        }
    }

    @Test
    void deliversTheFailureOfAnEntryPointToTheListener() {
        Recorder ok = new Recorder("good", null);
        AsyncExecutor.runAsync(ok);
        assertEquals(1, ok.target.calls.size());
        // a context that ends without a failure tells its listener so with null
        assertEquals(Collections.singletonList(null), ok.errors);
        assertTrue(ok.failures.isEmpty());

        Recorder bad = new Recorder("bad request", null);
        AsyncExecutor.runAsync(bad);
        assertEquals(1, bad.errors.size());
        assertTrue(bad.errors.get(0) instanceof IOException);
        assertEquals("bad request", bad.errors.get(0).getMessage());
        // onError and fail receive the very same exception object.
        assertSame(bad.errors.get(0), bad.failures.get(0));
    }

    @Test
    void runsTheEntryPointAfterATaskOnAPool() throws Exception {
        BoundedExecutor pool = new BoundedExecutor(new PoolConfig("TASKS", null), 1, 1, null, null, null, null);
        CountDownLatch done = new CountDownLatch(1);
        Task onPool = new Task() {
            @Override
            protected void start() {
                // complete is called from a pool thread, not from start, so the entry point and
                // the listener run there and the test must wait on the latch.
                pool.execute(this::complete);
            }
        };
        Recorder bad = new Recorder("bad later", onPool) {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                done.countDown();
            }
        };
        AsyncExecutor.runAsync(bad);
        // Waits up to five seconds for onError on the pool thread.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // handle ran on the pool's thread, whose name starts with TASKS, because the task
        // completed there.
        assertTrue(bad.target.calls.get(0).startsWith("bad later on TASKS-"));
        assertEquals("bad later", bad.errors.get(0).getMessage());
        pool.close();
    }

    @Test
    void aRaisedTaskFailureReachesTheListener() {
        Exception cause = new Exception("task failed");
        List<Throwable> errors = new ArrayList<Throwable>();
        AsyncExecutor.runAsync(new Completion() {
            @Override
            public Outcome process(AsyncExecutor exec) {
                exec.register(errors::add);
                // The task fails in start with cause, and execute's outcome ends process; the
                // listener receives cause alone, with no null after it.
                return exec.execute(new SingleErrorTask<Exception>() {
                    @Override
                    protected void start() {
                        fail(cause);
                    }
                });
            }

            @Override
            public void fail(Throwable reason) {
            }
        });
        assertEquals(List.of(cause), errors);
    }

    @Test
    void refusesMethodsThatAreNoEntryPoints() {
        Target target = new Target();
        Throwable[] thrown = new Throwable[1];
        AsyncExecutor.runAsync(new Completion() {
            @Override
            public Outcome process(AsyncExecutor exec) {
                // Either the assertThrows result or a reason passed to fail lands in thrown[0],
                // and both checks below read it.
                thrown[0] = assertThrows(IllegalArgumentException.class, () -> target.invoke("hidden", exec, "x"));
                return null;
            }

            @Override
            public void fail(Throwable reason) {
                thrown[0] = reason;
            }
        });
        assertTrue(thrown[0] instanceof IllegalArgumentException);
        // Refusing hidden did not call handle either.
        assertTrue(target.calls.isEmpty());
    }
}
