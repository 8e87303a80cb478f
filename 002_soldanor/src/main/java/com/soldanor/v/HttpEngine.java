package com.soldanor.v;

import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.reflect.RequestFailureException;
import com.soldanor.v.j.p.HttpEngineRequest;
import com.soldanor.web.http.RequestState;

/**
 * The engine whose requests {@link HttpEngineRequestHandler} dispatches: its request handler, its
 * connection, the answer to a request that failed and its teardown. The HTTP engine behind these calls is
 * not in the program, so nothing extends this class.
 */
public abstract class HttpEngine {

    private final Handler handler;

    protected HttpEngine(Handler handler) {
        this.handler = handler;
    }

    static Handler handlerOf(HttpEngine engine) {
        return engine.handler;
    }

    abstract Connection connection();

    abstract void answerFailure(RequestState state, String message);

    abstract void tearDown();

    /** Handles one request within the executor. */
    public interface Handler {
        Outcome handle(HttpEngineRequest request, AsyncExecutor executor) throws HttpRequestFault, RequestFailureException;
    }

    /** The engine's connection: whether it is open, its output and its release. */
    public interface Connection {
        boolean isOpen();

        Output output();

        void release();
    }

    /** The connection's output, which close closes. */
    public interface Output {
        void close();
    }
}
