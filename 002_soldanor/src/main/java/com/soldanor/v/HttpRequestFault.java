package com.soldanor.v;

import com.soldanor.web.http.RequestState;

/**
 * A request that failed in the engine of {@link HttpEngineRequestHandler}: the request's state and the
 * message it is answered with (HttpEngine.answerFailure).
 */
public class HttpRequestFault extends Exception {
    private static final long serialVersionUID = 1L;

    private final RequestState state;

    public HttpRequestFault(RequestState state, String message) {
        super(message);
        this.state = state;
    }

    public RequestState getState() {
        return state;
    }

    public String getAnswer() {
        return getMessage();
    }
}
