package com.soldanor.threading.scheduler;

/**
 * A count kept by a {@link Scheduler} for one owner; it counts while the owner holds it and has not paused it.
 */
public class SessionState {

    private int count;

    private boolean held;

    private boolean paused;

    SessionState() {
    }

    public synchronized void acquire() {
        held = true;
    }

    public synchronized void release() {
        held = false;
    }

    /**
     * Holds the state and ends a pause.
     */
    public synchronized void schedule() {
        held = true;
        paused = false;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized void increase(int amount) {
        count += amount;
    }

    public synchronized void decrease(int amount) {
        count -= amount;
    }

    synchronized int counted() {
        return held && !paused ? count : 0;
    }
}
