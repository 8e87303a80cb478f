package com.soldanor.sampling;

import com.soldanor.dispatch.SessionListener2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the events of the server's sessions.
 */
public class SessionEvents {

    private static final List<SessionListener2> listeners = new CopyOnWriteArrayList<>();

    private SessionEvents() {
    }

    public static void addListener(SessionListener2 listener) {
        listeners.add(listener);
    }
}
