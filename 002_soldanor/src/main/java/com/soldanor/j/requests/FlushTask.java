package com.soldanor.j.requests;

/**
 *
 * Flushes the dispatcher bound to the session.
 */
class FlushTask implements Runnable {

    final Session session;

    FlushTask(Session session) {
        this.session= session;
    }

    @Override
    public void run() {
        // Dispatcher is looked up by handle when run, not when built.
        Dispatcher.get(session.handle).flush();
    }

}
