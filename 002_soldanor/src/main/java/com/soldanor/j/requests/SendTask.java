package com.soldanor.j.requests;

/**
 *
 * Sends a value through the dispatcher bound to the session.
 */
class SendTask implements Runnable {

    final Session session;
    final String value;
    final boolean enabled;

    SendTask(Session session, String value, boolean enabled) {
        this.session= session;
        this.value= value;
        this.enabled= enabled;
    }

    @Override
    public void run() {
        // Dispatcher is found by session handle at run time; value and enabled pass unchanged.
        Dispatcher.get(session.handle).send(value, enabled);
    }

}
