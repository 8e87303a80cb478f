package com.soldanor.session2;

import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.reflect.ReflectException;
import com.soldanor.transport.chunked.BindRequest;

import java.io.IOException;

/**
 * Decodes the response data loaded in a session's state.
 */
class ResponseDecoder {

    static final ResponseDecoder INSTANCE = new ResponseDecoder();

    private ResponseDecoder() {
    }

    /**
     * @return null: the invocation goes on in the executor
     * @throws SessionClosedException if no data was loaded
     */
    Outcome decode(ProtocolClient.State state, BindRequest request, AsyncExecutor exec)
            throws ReflectException, IOException, ProtocolException, SessionClosedException, StreamException {
        byte[] data = state.take();
        if (data == null || data.length == 0) {
            throw new SessionClosedException(false);
        }
        return null;
    }
}
