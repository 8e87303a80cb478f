/*
 * Drives requests through AsyncExecutor and checks what the executor reports through Recorder,
 * which records each end (null on success) and each failure. A Target handler runs a per-test Body
 * and notes the threads it ran on. Steps is a multi-step operation whose steps run on a given
 * worker and behave as a per-test lambda. Invokers such as GuardedOperation, BaseOperation and
 * ManagedTimedRequest are dispatched before the handler is invoked by name, and they decide which
 * pool thread runs it, whether a guard may skip it, and when a timeout fails it. Each test gets a
 * new pool and timer, stopped after it.
 */
package com.soldanor.client.request;

import static java.util.Collections.singletonList;
import static java.util.Collections.synchronizedList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.dispatch2.Completion;
import com.soldanor.dispatch2.EntryPoint;
import com.soldanor.dispatch2.ErrorListener;
import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Invoker;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.dispatch2.RequestHandler;
import com.soldanor.dispatch2.Task;
import com.soldanor.reflect.threading.Worker;
import com.soldanor.threading.Scheduler;
import com.soldanor.threading.scheduler.BoundedExecutor;
import com.soldanor.util.threading.PoolConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Requests run through the toolkit's invokers on a pool, step through the retry engine, time out
 * through the timeout scheduler and report the outcome to their executor.
 */
class RequestToolkitTest {

    /**
     * Threads of this pool are named with the "REQ-" prefix, which the first test checks.
     */
    final BoundedExecutor pool = new BoundedExecutor(new PoolConfig("REQ", null), 2, 1, null, null, null, null);
    final Scheduler timer = new Scheduler("request timeouts");

    @AfterEach
    void stop() {
        // Stopping the timer and the pool after each test keeps a pending timeout or pool thread
        // from outliving it.
        timer.cancel();
        pool.close();
    }

    interface Body {
        Outcome run(AsyncExecutor exec) throws Exception;
    }

    interface Step {
        boolean attempt(int index, RetryFrame frame) throws IOException;
    }

    static class Target extends RequestHandler implements Disposable {
        /**
         * Synchronized because the handler runs on pool threads while the test thread reads the
         * list.
         */
        final List<String> threads = synchronizedList(new ArrayList<String>());
        final Body body;
        /**
         * Volatile so the test thread sees the flag set by the timeout on another thread.
         */
        volatile boolean disposed;

        Target(Body body) {
            this.body = body;
        }

        @EntryPoint
        public Outcome handle(String request, AsyncExecutor exec) throws Exception {
            threads.add(Thread.currentThread().getName());
            return body.run(exec);
        }

        @Override
        public void dispose() {
            disposed = true;
        }
    }

    static class Steps extends TypedOperation<IOException, IOException, IOException> {
        final Worker worker;
        final Step step;

        /**
         * The count is passed to the superclass as the number of steps; every step uses the same
         * worker.
         */
        Steps(int count, Worker worker, Step step) {
            super(count);
            this.worker = worker;
            this.step = step;
        }

        @Override
        public Worker slot(int index) {
            return worker;
        }

        @Override
        public boolean attemptStep(int index, RetryFrame frame) throws IOException {
            return step.attempt(index, frame);
        }
    }

    /** What the executor of a request reports: every end (null when it succeeded) and the failures. */
    static class Recorder implements Completion, ErrorListener {
        final List<Throwable> ends = synchronizedList(new ArrayList<Throwable>());
        final List<Throwable> failures = synchronizedList(new ArrayList<Throwable>());
        /**
         * Both latches start at one, so each await returns on the first report of its kind.
         */
        final CountDownLatch ended = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);
        final Body start;

        Recorder(Body start) {
            this.start = start;
        }

        @Override
        public Outcome process(AsyncExecutor exec) {
            // Registering itself first means every end reaches onError, including a null one for
            // success.
            exec.register(this);
            try {
                return start.run(exec);
            } catch (Exception e) {
                // Checked exceptions from the body are wrapped so process keeps its unchecked
                // signature.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void fail(Throwable reason) {
            failures.add(reason);
            failed.countDown();
        }

        @Override
        public void onError(Throwable t) {
            ends.add(t);
            ended.countDown();
        }
    }

    static Recorder submit(Body start) {
        Recorder recorder = new Recorder(start);
        AsyncExecutor.runAsync(recorder);
        return recorder;
    }

    /**
     * The invoker is dispatched before the handler is invoked, so it governs where and whether the
     * handler runs.
     */
    static Recorder request(Invoker invoker, Target target) {
        return submit(exec -> {
            exec.dispatch(invoker);
            return target.invoke("handle", exec, "request");
        });
    }

    @Test
    void aRequestRunsOnItsPoolThroughItsStepsAndReportsSuccess() throws Exception {
        List<Integer> guarded = synchronizedList(new ArrayList<Integer>());
        List<String> steps = synchronizedList(new ArrayList<String>());
        // Each step records its thread name and returns true from add; with the pool as worker,
        // all three steps run on "REQ-" threads.
        Steps op = new Steps(3, pool, (index, frame) -> steps.add(Thread.currentThread().getName()));
        Target target = new Target(exec -> exec.executeTriple(op));
        // The guard records the index it is called with; the test expects a single call with 0.
        GuardedOperation<IOException> guard = new GuardedOperation<IOException>(pool, guarded::add);

        // The 5000 ms timeout is far beyond the time this request takes, so it never fires here.
        Recorder recorder = request(new ManagedTimedRequest(guard, timer, 5000, "request"), target);

        assertTrue(recorder.ended.await(5, TimeUnit.SECONDS));
        // One end, null, means success with no error.
        assertEquals(singletonList(null), recorder.ends);
        assertTrue(recorder.failures.isEmpty());
        assertEquals(singletonList(0), guarded);
        assertTrue(target.threads.get(0).startsWith("REQ-"));
        assertEquals(3, steps.size());
        assertTrue(steps.stream().allMatch(name -> name.startsWith("REQ-")));
    }

    @Test
    void theFirstTypedErrorEndsTheOperationAndLaterReportsAreIgnored() {
        IOException refused = new IOException("refused");
        RetryFrame[] deferred = new RetryFrame[1];
        // Runnable::run as the worker runs each step on the calling thread, so the frame is saved
        // before submit returns. Step 1 throws; the other steps save their frame, so deferred
        // holds a frame from a step other than the failing one.
        Steps op = new Steps(3, Runnable::run, (index, frame) -> {
            if (index == 1) {
                throw refused;
            }
            deferred[0] = frame;
            return index != 0;
        });

        Recorder recorder = submit(exec -> exec.executeTriple(op));
        // Completing the saved frame after the failure adds no second end or failure.
        deferred[0].complete();

        assertEquals(singletonList(refused), recorder.failures);
        assertEquals(singletonList(refused), recorder.ends);
    }

    @Test
    void theOperationEndsWithItsLastReportedStep() {
        // With zero steps, the operation ends at once with success.
        Recorder none = submit(exec -> exec.executeTriple(new Steps(0, Runnable::run, (index, frame) -> true)));
        assertEquals(singletonList(null), none.ends);

        RetryFrame[] deferred = new RetryFrame[1];
        // With two steps, neither end nor failure exists when executeTriple returns; only
        // completing the frame saved by the last step ends it.
        Recorder recorder = submit(exec -> exec.executeTriple(new Steps(2, Runnable::run, (index, frame) -> {
            deferred[0] = frame;
            return index == 1;
        })));
        assertTrue(recorder.ends.isEmpty());
        deferred[0].complete();
        assertEquals(singletonList(null), recorder.ends);
        assertTrue(recorder.failures.isEmpty());
    }

    @Test
    void aFailedGuardReportsItsErrorAndSkipsTheCall() throws Exception {
        IOException busy = new IOException("busy");
        Target target = new Target(exec -> null);
        // The guard throws instead of recording, so the handler must not run at all.
        GuardedOperation<IOException> guard = new GuardedOperation<IOException>(pool, index -> {
            throw busy;
        });

        Recorder recorder = request(guard, target);

        assertTrue(recorder.failed.await(5, TimeUnit.SECONDS));
        assertEquals(singletonList(busy), recorder.failures);
        // No thread names recorded means the handler never ran.
        assertTrue(target.threads.isEmpty());
    }

    @Test
    void theTimeoutFailsARequestThatHasNotEndedButNotOneThatFailedBefore() throws Exception {
        // The task's start does nothing, so the request never ends by itself and only the 50 ms
        // timeout can finish it.
        Target slow = new Target(exec -> exec.execute(new Task() {
            @Override
            protected void start() {
                // never ends
            }
        }));
        Recorder late = request(new ManagedTimedRequest(new BaseOperation(pool, false), timer, 50, "slow request"), slow);

        assertTrue(late.failed.await(5, TimeUnit.SECONDS));
        // The timeout failure carries the request's name as its message and the timeout in
        // milliseconds as its duration.
        NamedDuration timeout = (NamedDuration) late.failures.get(0);
        assertEquals("slow request", timeout.getMessage());
        assertEquals(50, timeout.getDuration());
        // A timed-out target is disposed.
        assertTrue(slow.disposed);

        IOException broken = new IOException("broken");
        Target failing = new Target(exec -> {
            throw broken;
        });
        Recorder early = request(new ManagedTimedRequest(new BaseOperation(pool, false), timer, 50, "failing request"), failing);

        assertTrue(early.failed.await(5, TimeUnit.SECONDS));
        // Waits four times the 50 ms timeout, so a timer still armed for this request would have
        // fired by then.
        Thread.sleep(200);
        // Still one failure and one end: the earlier failure stops the timeout from adding
        // another, and the target is not disposed.
        assertEquals(singletonList(broken), early.failures);
        assertEquals(singletonList(broken), early.ends);
        assertFalse(failing.disposed);
    }
}
