package com.soldanor.session2;

import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.TextSlice;
import com.soldanor.transport.chunked.RequestException;

/**
 * A request of a session with its arguments.
 */
abstract class AbstractRequest implements Resolver {

    /**
     * Whether parameter names are matched whatever their case.
     */
    protected final boolean caseInsensitive = true;

    private final TextSlice arguments;

    AbstractRequest(Session session, TextSlice arguments) throws RequestException {
        if (arguments == null) {
            throw new RequestException("Request without arguments");
        }
        this.arguments = arguments;
    }

    /**
     * @return the arguments as the client sent them
     */
    TextSlice getArguments() {
        return arguments;
    }

    /**
     * @return the value of the named parameter, null if it was not given
     */
    public abstract AsciiLine getParam(String name);
}
