package com.soldanor.j.requests;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes a session's requests; bound to the session's handle, and looked up by it.
 */
interface Dispatcher {

    ConcurrentHashMap<Object, Dispatcher> bound = new ConcurrentHashMap<>();

    void flush();

    void send(String value, boolean enabled);

    static void bind(Object handle, Dispatcher dispatcher) {
        bound.put(handle, dispatcher);
    }

    /** The dispatcher bound to the handle, or null. */
    static Dispatcher get(Object handle) {
        return bound.get(handle);
    }
}
