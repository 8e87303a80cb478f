package com.soldanor.dispatch;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The sessions waiting to be started for one item of a subscription updater; the updater's lock
 * guards it.
 */
public class ScheduledItem {

    final Queue<SessionResult> queue = new ArrayDeque<>();

    /** A drain of the queue is scheduled. */
    boolean scheduled;

    /** A poll of the queue has taken its session. */
    boolean started;
}
