/*
 * Tests the protocol session layer with small fakes: Kernel serves an endpoint from a one-slot
 * array and answers submit by running a callback, Stream keeps the listener set on it, Info is a
 * fixed session, and Output is a SessionParams that writes nowhere. The run helper wires a fresh
 * SessionCore to these fakes and drives a RequestTask through AsyncExecutor. It returns the single
 * outcome the executor reports: null when the task completed, otherwise the failure. Each listener
 * event or submit refusal is thus checked to arrive as that same instance. A flow-control test
 * tracks ActivityCounter.ACTIVE as flows open, get data and close.
 */
package com.soldanor.client.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.client.session.ProtocolSession;
import com.soldanor.codec.ByteWriter;
import com.soldanor.codec.NumberSource;
import com.soldanor.component.monitor.counters.ActivityCounter;
import com.soldanor.dispatch2.Completion;
import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.engine.Message;
import com.soldanor.engine.ServerError;
import com.soldanor.engine.SessionInfo;
import com.soldanor.kernel.KernelException;
import com.soldanor.kernel.queue.Endpoint;
import com.soldanor.kernel.queue.EndpointQueue;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.ConnectionHandler;
import com.soldanor.net.channel.Disposable;
import com.soldanor.reflect.CleanupRef;
import com.soldanor.reflect.OperationException;
import com.soldanor.reflect.StreamException;
import com.soldanor.rope.CacheWriter;
import com.soldanor.session.SubscriptionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * The client session layer: the hand-over from a listener's connection handler, and the rules of the
 * classes that don't hide their strings (deferred actions, request tasks, flow control).
 */
class SessionLayerTest {

    @Test
    void theSessionSideOfAConnectionFailsWhereItsClassesHideTheirStrings() {
        // Only the stream factory is expected to succeed; the remaining calls in this test are
        // each expected to throw LinkageError.
        assertTrue(ConnectionHandler.createStream() instanceof CacheWriter);
        // create, bind, close, session limit all go through SessionHolder
        assertThrows(LinkageError.class, ConnectionHandler::createSessionHolder);
        // The method reference evaluates the constructor before assertThrows runs, so only run is
        // expected to throw; an error from the constructor would fail the test outside the
        // assertion.
        assertThrows(LinkageError.class, new DelayedRequestTask(null, "S1")::run);
        // the client options read the protocol's components through ComponentBase
        assertThrows(LinkageError.class, () -> new ClientOptions(false, false));
        // the shared subscriptions
        assertThrows(LinkageError.class, SubscriptionManager::getInstance);
    }

    @Test
    void aDeferredActionReleasesItsIdOnTheEndpointCurrentWhenItIsDisposed() {
        List<String> released = new ArrayList<>();
        // A mutable single slot lets the test swap the endpoint after the action exists;
        // Kernel.current reads the slot on every call.
        Endpoint[] current = { id -> released.add("first " + id) };
        Output params = new Output();
        params.adapter = new Kernel(current, null);
        // The action is built while the first endpoint is current, with id 7.
        DeferredAction action = new DeferredAction(new SessionCore(null, null), 7, params);
        // Swapping here shows that dispose looks up the endpoint when it runs: the release goes to
        // the second endpoint, not the one current at construction.
        current[0] = id -> released.add("second " + id);
        action.dispose();
        // Exactly one release, with the id formatted as "7".
        assertEquals(List.of("second 7"), released);
    }

    @Test
    void theKernelsAnswerOnTheStreamCompletesOrFailsTheRequestTask() {
        SessionInfo info = new Info();
        SessionCore core = new SessionCore(null, null);
        // A session event completes the task, so run returns null, and the core keeps the same
        // SessionInfo instance.
        assertNull(run(core, l -> l.onSession(info), null));
        assertSame(info, core.getSession());

        IOException io = new IOException("reset");
        // Each error event passes through unchanged: the reported failure is the very instance
        // given to the listener.
        assertSame(io, run(new SessionCore(null, null), l -> l.onIoError(io), null));
        StreamException stream = new StreamException("stream closed");
        assertSame(stream, run(new SessionCore(null, null), l -> l.onStreamError(stream), null));
        ServerError server = new ServerError("refused");
        assertSame(server, run(new SessionCore(null, null), l -> l.onServerError(server), null));
        IllegalStateException bug = new IllegalStateException("bug");
        assertSame(bug, run(new SessionCore(null, null), l -> l.onFailure(bug), null));

        KernelException kernel = new KernelException("full");
        // With a refusal, the kernel throws from submit and never runs an answer; the exception
        // reaches the task's failure as the same instance.
        assertSame(kernel, run(new SessionCore(null, null), null, kernel));
        OperationException operation = new OperationException("closed");
        assertSame(operation, run(new SessionCore(null, null), null, operation));
    }

    @Test
    void flowControlCountsTheFlowsOpenUntilAcknowledgedOrClosed() {
        long before = ActivityCounter.ACTIVE.get();
        FlowControlListener flow = new FlowControlListener();
        // Each onOpen adds one to the counter: two opens give baseline plus two.
        flow.onOpen();
        flow.onOpen();
        assertEquals(before + 2, ActivityCounter.ACTIVE.get());
        // Data with true and an error leave both flows counted.
        flow.onData(null, true);
        flow.onError();
        assertEquals(before + 2, ActivityCounter.ACTIVE.get());
        // Data with false releases one flow.
        flow.onData(null, false);
        assertEquals(before + 1, ActivityCounter.ACTIVE.get());
        // Closing brings the counter back to the baseline.
        flow.onClose();
        assertEquals(before, ActivityCounter.ACTIVE.get());
    }

    /**
     * Runs a request task on the core, whose kernel answers on the stream, or refuses it.
     *
     * @return the failure of the task, null if it completed
     */
    private static Throwable run(SessionCore core, Consumer<EventListener> answer, Exception refusal) {
        // A fresh stream per call, placed on the core, so the kernel can check it receives this
        // exact object.
        Stream stream = new Stream();
        core.stream = stream;
        // The answer lambda reads stream.listener when submit runs, not when the kernel is built,
        // so it uses whatever listener has been set on the stream by then. With a refusal the
        // answer is null, which is never run because the override throws before calling
        // super.submit.
        core.channel = new Kernel(null, refusal == null ? () -> answer.accept(stream.listener) : null) {
            @Override
            public void submit(ProtocolSession submitted, boolean create) throws KernelException, OperationException {
                assertSame(stream, submitted);
                // Any non-null refusal that is not a KernelException is cast to
                // OperationException, so callers pass only these two kinds.
                if (refusal instanceof KernelException) {
                    throw (KernelException) refusal;
                }
                if (refusal != null) {
                    throw (OperationException) refusal;
                }
                super.submit(submitted, create);
            }
        };
        RequestTask task = new RequestTask(new SessionCoreHolder(core), CleanupRef.CURRENT, "create");
        List<Throwable> errors = new ArrayList<>();
        AsyncExecutor.runAsync(new Completion() {
            @Override
            public Outcome process(AsyncExecutor exec) {
                // Errors are registered before the task executes, so the task's end is recorded
                // even when it happens inside execute.
                exec.register(errors::add);
                return exec.execute(task);
            }

            @Override
            public void fail(Throwable reason) {
            }
        });
        // The check runs right after runAsync returns, so the single report must already be in;
        // here the kernel answers synchronously inside submit.
        assertEquals(1, errors.size());
        return errors.get(0);
    }

    static class Stream implements ProtocolSession {
        /**
         * Set by the task through setListener; the answer lambda reads it to deliver the kernel's
         * event.
         */
        EventListener listener;

        @Override
        public void setListener(EventListener listener) {
            this.listener = listener;
        }
    }

    static class Kernel implements EndpointQueue {
        private final Endpoint[] current;
        private final Runnable answer;

        Kernel(Endpoint[] current, Runnable answer) {
            this.current = current;
            this.answer = answer;
        }

        @Override
        public Endpoint current() {
            // Reads the slot on each call, so a swap made after construction is seen.
            return current[0];
        }

        @Override
        public void submit(ProtocolSession stream, boolean create) throws KernelException, OperationException {
            // Null only when a subclass throws before reaching this call, as run does for
            // refusals.
            answer.run();
        }
    }

    static class Info implements SessionInfo {
        @Override
        public String getId() {
            // The fixed id "S1" matches the session id given to DelayedRequestTask above.
            return "S1";
        }

        @Override
        public boolean isStreaming() {
            return true;
        }

        @Override
        public Queue<Message> getQueue() {
            return null;
        }

        @Override
        public void dispatch(Message message) {
        }

        @Override
        public void release(String subKey) {
        }
    }

    /** An output that writes nowhere. */
    static class Output extends SessionParams {
        /**
         * Passes null and false to SessionParams; the test then sets the adapter field directly.
         */
        Output() {
            super(null, false);
        }

        @Override
        public void write(NumberSource ns) {
        }

        @Override
        public void write(ByteWriter wr) {
        }

        @Override
        public void write(String s) {
        }

        @Override
        public long getTotalBytes() {
            return 0;
        }

        @Override
        public long getTotal() {
            return 0;
        }

        @Override
        public long getCountedBytes() {
            return 0;
        }

        @Override
        public boolean flush(boolean close, Channel listener, Disposable disposable) {
            return false;
        }

        @Override
        public long encodeTime(long millis) {
            // Identity encoding, so a time round-trips unchanged.
            return millis;
        }

        @Override
        public long decodeTime(long encoded) {
            return encoded;
        }

        @Override
        public boolean isFull() {
            return false;
        }

        @Override
        public boolean isEndOfStream() {
            return false;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void release() {
        }
    }
}
