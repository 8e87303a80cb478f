package com.soldanor.j.requests;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes a session's requests; bound to the session's handle, and looked up by it.
 */
interface Dispatcher {

    ConcurrentHashMap<Object, Dispatcher> bound = new ConcurrentHashMap<>();

    int[] flags = new int[0];

    void flush();

    /**
     * Sends a value of an answer; enabled when it starts a command, rather than being its argument.
     */
    void send(String value, boolean enabled);

    /** The flags of the dispatchers (never null): the answers of full updates end with the done command. */
    static int[] getFlags() {
        return flags;
    }

    static void bind(Object handle, Dispatcher dispatcher) {
        bound.put(handle, dispatcher);
    }

    /** The dispatcher bound to the handle, or null. */
    static Dispatcher get(Object handle) {
        return bound.get(handle);
    }
}
