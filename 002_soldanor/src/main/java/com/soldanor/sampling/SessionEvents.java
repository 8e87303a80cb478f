package com.soldanor.sampling;

import com.soldanor.dispatch.SessionItemListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the events of the server's sessions.
 */
public class SessionEvents {

    private static final List<SessionItemListener> listeners = new CopyOnWriteArrayList<>();

    private SessionEvents() {
    }

    public static void addListener(SessionItemListener listener) {
        listeners.add(listener);
    }
}
