package com.soldanor.v;

import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.reflect.dq;
import com.soldanor.web.http.RequestState;

/**
 * The engine whose requests {@link hq} dispatches: its request handler (V), its connection (W), the
 * answer to a request that failed (N) and its teardown (t). The first commit has these calls alone; the
 * HTTP engine behind them is not in the program, so nothing extends this class.
 */
public abstract class g6 {

    private final Handler handler;

    protected g6(Handler handler) {
        this.handler = handler;
    }

    static Handler V(g6 engine) {
        return engine.handler;
    }

    abstract Connection W();

    abstract void N(RequestState state, String message);

    abstract void t();

    /** Handles one request within the executor. */
    public interface Handler {
        Outcome j(com.soldanor.v.j.p.k request, AsyncExecutor executor) throws qa, dq;
    }

    /** The engine's connection: open (d), its output (e) and its release (D). */
    public interface Connection {
        boolean d();

        Output e();

        void D();
    }

    /** The connection's output, which f closes. */
    public interface Output {
        void f();
    }
}
