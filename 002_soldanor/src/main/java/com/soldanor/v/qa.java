package com.soldanor.v;

import com.soldanor.web.http.RequestState;

/**
 * A request that failed in the engine of {@link hq}: the request's state and the message it is answered
 * with (g6.N).
 */
public class qa extends Exception {
    private static final long serialVersionUID = 1L;

    private final RequestState state;

    public qa(RequestState state, String message) {
        super(message);
        this.state = state;
    }

    public RequestState I() {
        return state;
    }

    public String d() {
        return getMessage();
    }
}
